/*
 * Schedules, cancels and delivers reservation reminders through exact alarms, running each queued
 * intent in turn on the IntentService worker thread. "ST" and "RM" intents go to dispatchAction,
 * which re-arms or cancels the alarms of every reservation with reminders due from now on. When an
 * alarm fires, it comes back as an "AT" intent naming a target minute. A ReminderWorker thread
 * then matches reservations to that minute, posts notifications, hands an SMS batch to an external
 * service and starts AlarmAudioService. A static wake lock is held while onHandleIntent waits for
 * the worker, and is released afterwards or in onDestroy.
 */
package app.prefs;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.widget.LinearLayout;

import androidx.core.app.AlarmManagerCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import gmin.app.reservations.hr3.free.R;
import gmin.app.reservations.hr3.free.rmd.AlarmAudioService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import power.WakeLockHelper;
import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.ContactDao;
import app.reservations.ui.CustomerGroupDao;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.DateFormatter;
import app.reservations.ui.EmployeeRecord;
import app.reservations.ui.EmployeeTable;
import app.reservations.ui.NotificationHelper;
import app.reservations.ui.ReminderCalculator;
import app.reservations.ui.ReservationDb;

/**
 * Alarm and reminder service; the static helpers can be called without an instance, while the
 * worker and label builder need the running service.
 */
public class AlarmReminderService extends IntentService {

	/**
	 * Set once in onCreate and used by onHandleIntent for dispatchAction and for each new
	 * ReminderWorker.
	 */
	Context        appContext;
    /**
     * Holds the most recent ReminderWorker so onHandleIntent can poll whether it is still running.
     */
    ReminderWorker worker;

	/**
	 * Holds "ST" and "RM", so onHandleIntent routes both to dispatchAction with one matchAction
	 * call.
	 */
	private        IntentFilter actionFilter = new IntentFilter();
	/**
	 * Static, so the service instance and the static acquire and release helpers share one lock;
	 * it is set to null after each release so the next acquire builds a new one.
	 */
	private static PowerManager.WakeLock wakeLock = null;

	/**
	 * The string passed to super names the IntentService worker thread; the filter is filled here
	 * so it is ready before the first intent arrives.
	 */
	public AlarmReminderService() {
		super("XTRH");

		actionFilter.addAction("ST");
		actionFilter.addAction("RM");
	}

	//-------------------------------------------------------------------------

	// Static helpers

	public static void dispatchAction(Context ctxt, String action, String param) {
		// Clears the two daily alarm slots, then loads reservations with reminders due from the
		// current time. For each one, "ST" arms its alarms and "RM" cancels them; any other action
		// only loads and closes. scheduleReminders and cancelReminders each open their own
		// database helper by reservation id.
		EmployeeRecord rsv;
		ArrayList<EmployeeRecord> listRovs;
		DatabaseHelper2           dbhr;

		// Cancel any existing daily alarms
		cancelDailyAlarms(ctxt);

		// Load appointments
		dbhr = new DatabaseHelper2(ctxt);
		 // If the query throws, listRovs stays null and the call ends as if nothing were due, with
		 // the helper still closed.
		 listRovs = null;
		try {
			listRovs = ReservationDb.getDueReminders(ctxt, dbhr, System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Abort if none found
		if (null == listRovs || 0 == listRovs.size()) {
			// Closes the helper on the early return as well, since it was opened above.
			dbhr.close();
			return;
		}

		// Process appointments found
		for (EmployeeRecord r : listRovs) {
			rsv = r;
			// Comparing on the literal means a null action matches neither branch instead of
			// throwing.
			if ("ST".equals(action)) {
				// Schedule alarms for each reminder
				scheduleReminders(ctxt, rsv.getId());
			} else if ("RM".equals(action)) {
				// Cancel pending alarms for each reminder
				cancelReminders(ctxt, rsv.getId());
			}
		}

		dbhr.close();
	}

	//-------------------------------------------------------------------------

	public static boolean hasSmsService(Context ctx) {
		// Builds an explicit intent from the package and class names in resources and asks
		// PackageManager for services that resolve it; the result is true when at least one does.
		boolean flag = false;

		// Checks whether the external SMS service is installed
		Intent      pcs;
		PackageManager pkgMgr;

		pcs = new Intent();
		pcs.setClassName(ctx.getString(R.string.libsms_pkg), ctx.getString(R.string.libsms_sms_srvcD));

		pkgMgr = ctx.getPackageManager();

		List<ResolveInfo> resl = pkgMgr.queryIntentServices(pcs, 0);
		// An empty result list means the external SMS service is not installed, so the flag stays
		// false.
		if (0 < resl.size()) {
			flag = true;
		}
		for (ResolveInfo s : resl) {
		}

		return flag;
	}

	//-------------------------------------------------------------------------

	private void enableAlarmAudio() {
		// Writes "alen" as true, then prepares and starts AlarmAudioService. ReminderWorker calls
		// it after at least one device reminder, and reads the same flag before broadcasting its
		// lists.
		SharedPreferences prefs;
		SharedPreferences.Editor ed;

		// The preferences file is named after the package; ReminderWorker reads "alen" from this
		// same file.
		prefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
		ed    = prefs.edit();
		ed.putBoolean("alen", true);
		// commit writes synchronously, so the flag is stored before the audio service is started.
		ed.commit();

		AlarmAudioService.prepare(getApplicationContext());
		// Start audio service
		startService(new Intent(getApplicationContext(), AlarmAudioService.class));
	}

	//-------------------------------------------------------------------------

	public static String getWakeLockTag() {
		// Fixed tag handed to WakeLockHelper.acquire for the static lock.
		return("hr3:lt:WL7A43k93aU");
	}

	//-------------------------------------------------------------------------

	public static void releaseWakeLock(Context ctx) {
		// Does nothing when no lock exists or it is not held; otherwise releases it through the
		// helper and clears the static so acquireWakeLock can create a fresh one.
		WakeLockHelper w;

		if (null != wakeLock && wakeLock.isHeld()) {
			w = new WakeLockHelper();
			w.release(ctx, wakeLock);
			wakeLock = null;
		}
	}

	//-------------------------------------------------------------------------

	public static void cancelReminders(Context ctxt, long rsvId) {
		// Rebuilds exactly the Intent, data URI and request code that scheduleReminders used, so
		// getBroadcast yields a matching PendingIntent for alarmMgr.cancel. PendingIntent matching
		// compares request code, action, data and component but not extras, so the entryId in the
		// URI and in the request code is what selects the alarm.
		AlarmManager        alarmMgr;
		Intent request;
		PendingIntent       pi;
		int entryId = 0;

		Calendar    rCal;
		ContentValues rsv;
		DatabaseHelper2               dbhr;

		alarmMgr = (AlarmManager)ctxt.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

		dbhr = new DatabaseHelper2(ctxt);

		// A missing reservation leaves nothing to cancel; the helper is closed before returning.
		rsv = ReservationDb.getValuesById(rsvId, ctxt, dbhr);
		if (null == rsv) {
			dbhr.close();
			return;
		}

		rCal = Calendar.getInstance();

		// Rebuild date/time constraints

		// For each reminder used
		request = new Intent(ctxt, AlarmActionReceiver.class);
		// A reminder mode of -1 means no device reminder; any larger value is passed to
		// ReminderCalculator to derive the reminder time from the event start.
		if (rsv.getAsInteger(ctxt.getString(R.string.tc_rsv_reminder_mode)) > -1) {
			// Set calendar from reminder content-values
			rCal.set(Calendar.SECOND, 0);        // truncate seconds
			// Stored fields go straight into Calendar.set, so the stored month must follow
			// Calendar's zero-based months.
			rCal.set(
				rsv.getAsInteger(ctxt.getString(R.string.tc_rsv_year)),
				rsv.getAsInteger(ctxt.getString(R.string.tc_rsv_month)),
				rsv.getAsInteger(ctxt.getString(R.string.tc_rsv_day)),
				rsv.getAsInteger(ctxt.getString(R.string.tc_rsv_hour)),
				rsv.getAsInteger(ctxt.getString(R.string.tc_rsv_minute))
			);
			// Apply reminder offset
			rCal.setTimeInMillis(
				ReminderCalculator.calculateReminderTime(
					rsv.getAsInteger(ctxt.getString(R.string.tc_rsv_reminder_mode)),
					      rCal.getTimeInMillis()));
			// Build the intent
			request.setAction("AT");
			request.putExtra("id", rsvId);               // reservation ID
			request.putExtra("ry", rCal.get(Calendar.YEAR));        // year
			request.putExtra("rm", rCal.get(Calendar.MONTH));       // month
			request.putExtra("rd", rCal.get(Calendar.DAY_OF_MONTH));   // day
			request.putExtra("rh", rCal.get(Calendar.HOUR_OF_DAY));    // hour
			request.putExtra("rhm", rCal.get(Calendar.MINUTE));         // minute
			// Minute key for the reminder: for day of year 45 at 09:30 it is 45*3600 + 9*60 + 30 =
			// 162570. Any reservations whose reminders fall in the same minute share this key and
			// so share one PendingIntent.
			entryId  = rCal.get(Calendar.DAY_OF_YEAR) * 60 * 60 + rCal.get(Calendar.HOUR_OF_DAY) * 60 + rCal.get(Calendar.MINUTE);
			// The data URI makes Intents with different keys distinct under PendingIntent
			// matching, because extras alone would not.
			request.setData(Uri.parse("myalarms://" + entryId));

			// Cancel matching alarm
			pi = PendingIntent.getBroadcast(ctxt,
				   entryId,
				   request,
				   PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

			alarmMgr.cancel(pi);
		}

		// For each SMS reminder used
		if (rsv.getAsInteger(ctxt.getString(R.string.tc_rsv_sms_reminder_mode)) > -1) {
			// Set calendar from reminder content-values
			rCal.set(Calendar.SECOND, 0);        // truncate seconds
			rCal.set(
				rsv.getAsInteger(ctxt.getString(R.string.tc_rsv_year)),
				rsv.getAsInteger(ctxt.getString(R.string.tc_rsv_month)),
				rsv.getAsInteger(ctxt.getString(R.string.tc_rsv_day)),
				rsv.getAsInteger(ctxt.getString(R.string.tc_rsv_hour)),
				rsv.getAsInteger(ctxt.getString(R.string.tc_rsv_minute))
			);
			// Apply reminder offset
			rCal.setTimeInMillis(
				ReminderCalculator.calculateReminderTime(
					rsv.getAsInteger(ctxt.getString(R.string.tc_rsv_sms_reminder_mode)),
						  rCal.getTimeInMillis()));
			// Build the intent
			request.setAction("AT");
			request.putExtra("id", rsvId);               // reservation ID
			request.putExtra("ry", rCal.get(Calendar.YEAR));        // year
			request.putExtra("rm", rCal.get(Calendar.MONTH));       // month
			request.putExtra("rd", rCal.get(Calendar.DAY_OF_MONTH));   // day
			request.putExtra("rh", rCal.get(Calendar.HOUR_OF_DAY));    // hour
			request.putExtra("rhm", rCal.get(Calendar.MINUTE));         // minute
			entryId  = rCal.get(Calendar.DAY_OF_YEAR) * 60 * 60 + rCal.get(Calendar.HOUR_OF_DAY) * 60 + rCal.get(Calendar.MINUTE);
			request.setData(Uri.parse("myalarms://" + entryId));

			// Cancel matching alarm
			pi = PendingIntent.getBroadcast(ctxt,
					entryId,
					request,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

			alarmMgr.cancel(pi);
		}

		dbhr.close();
	}

	//-------------------------------------------------------------------------

	public static void cancelDailyAlarms(Context ctxt) {
        // For two fixed times tomorrow, builds an "AT" broadcast with request code 0 and no data
        // URI, then cancels the matching alarm. Extras do not take part in matching, so only the
        // code and intent shape decide what gets cancelled.
        AlarmManager        alm;
        Calendar            cal;

        Intent request;
        PendingIntent       pi;
    	int []              hh;
    	int []              hm;
    	int []              hs;
    	int                 i;

		// Daily alarm times (hour, minute, second)
		hh = new int[]{ 0, 0    };
		hm = new int[]{ 0, 3    };
		hs = new int[]{ 16, 16  };

		for (i = 0; i < 2; i ++) {
			try {
				alm = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
				cal = Calendar.getInstance();

				// Set target time for next daily update
				cal.setTimeInMillis(System.currentTimeMillis());
				cal.set(Calendar.HOUR_OF_DAY, hh[i]);
				cal.set(Calendar.MINUTE, hm[i]);
				cal.set(Calendar.SECOND, hs[i]);
				// Moves the target to the next day, e.g. a call at 14:00 on 10 March aims at 11
				// March 00:00:16.
				cal.add(Calendar.DAY_OF_MONTH, 1);

				// Create intent to be passed to our receiver
				request = new Intent(ctxt, AlarmActionReceiver.class);
				request.setAction("AT");
				// Pass param to receiver
				request.putExtra("ry", cal.get(Calendar.YEAR));        // year
				request.putExtra("rm", cal.get(Calendar.MONTH));       // month
				request.putExtra("rd", cal.get(Calendar.DAY_OF_MONTH));   // day
				request.putExtra("rh", cal.get(Calendar.HOUR_OF_DAY));    // hour
				request.putExtra("rhm", cal.get(Calendar.MINUTE));         // minute

				// Create pending intent to be passed to alarm
				pi = PendingIntent.getBroadcast(ctxt, 0, request, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

				alm.cancel(pi);
			} catch (Exception e) {
				// A failure in one slot is only printed; the loop still tries the other slot.
				e.printStackTrace();
			}
		}
	}

	//-------------------------------------------------------------------------

	public static void scheduleReminders(Context ctxt, long rsvId) {
		// Computes the device and SMS reminder times of one reservation and arms an exact alarm
		// for each time that lies in the future. The Intent, URI and request code built here must
		// stay identical to cancelReminders, or cancellation will miss.
		AlarmManager        alarmMgr;
		Intent request;
		PendingIntent       pi;
		long now;
		int  entryId = 0;

		Calendar    rCal;
		ContentValues rsv;
		DatabaseHelper2               dbhr;

		alarmMgr = (AlarmManager)ctxt.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

		dbhr = new DatabaseHelper2(ctxt);

        rsv = ReservationDb.getValuesById(rsvId, ctxt, dbhr);
        if (null == rsv) {
            dbhr.close();
            return;
        }

		rCal = Calendar.getInstance();
		// now is taken before rCal is overwritten; any reminder time not later than it is skipped
		// rather than armed.
		now  = rCal.getTimeInMillis();

		// Rebuild date/time constraints

		// For each reminder used
		request = new Intent(ctxt, AlarmActionReceiver.class);
		if (rsv.getAsInteger(ctxt.getString(R.string.tc_rsv_reminder_mode)) > -1) {
			// Set calendar from reminder content-values
			rCal.set(Calendar.SECOND, 0);        // truncate seconds
			rCal.set(
				   rsv.getAsInteger(ctxt.getString(R.string.tc_rsv_year)),
				   rsv.getAsInteger(ctxt.getString(R.string.tc_rsv_month)),
				   rsv.getAsInteger(ctxt.getString(R.string.tc_rsv_day)),
				   rsv.getAsInteger(ctxt.getString(R.string.tc_rsv_hour)),
				   rsv.getAsInteger(ctxt.getString(R.string.tc_rsv_minute))
			);
			// Apply reminder offset
			rCal.setTimeInMillis(
					ReminderCalculator.calculateReminderTime(
							rsv.getAsInteger(ctxt.getString(R.string.tc_rsv_reminder_mode)),
							      rCal.getTimeInMillis())
			);
			// Create alarm only if the reminder is due in the future
			if (rCal.getTimeInMillis() > now) {
				// Build the intent
				request.setAction("AT");
				request.putExtra("id", rsvId);               // reservation ID
				request.putExtra("ry", rCal.get(Calendar.YEAR));        // year
				request.putExtra("rm", rCal.get(Calendar.MONTH));       // month
				request.putExtra("rd", rCal.get(Calendar.DAY_OF_MONTH));   // day
				request.putExtra("rh", rCal.get(Calendar.HOUR_OF_DAY));    // hour
				request.putExtra("rhm", rCal.get(Calendar.MINUTE));         // minute
				// Same minute-key formula as in cancelReminders, used for both the request code
				// and the URI.
				entryId  = rCal.get(Calendar.DAY_OF_YEAR) * 60 * 60 + rCal.get(Calendar.HOUR_OF_DAY) * 60 + rCal.get(Calendar.MINUTE);
				request.setData(Uri.parse("myalarms://" + entryId));

				// Schedule and queue alarm
				pi = PendingIntent.getBroadcast(ctxt,
						entryId,
						request,
						PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

				// Type 0 is AlarmManager.RTC_WAKEUP, a wall-clock alarm that wakes the device; the
				// compat call uses the exact, idle-allowed variant that the API level supports.
				AlarmManagerCompat.setExactAndAllowWhileIdle(alarmMgr, 0, rCal.getTimeInMillis(), pi);
			}
		}

		// For each SMS reminder used
		if (rsv.getAsInteger(ctxt.getString(R.string.tc_rsv_sms_reminder_mode)) > -1) {
			// Set calendar from reminder content-values
			rCal.set(Calendar.SECOND, 0);        // truncate seconds
			rCal.set(
					   rsv.getAsInteger(ctxt.getString(R.string.tc_rsv_year)),
					   rsv.getAsInteger(ctxt.getString(R.string.tc_rsv_month)),
					   rsv.getAsInteger(ctxt.getString(R.string.tc_rsv_day)),
					   rsv.getAsInteger(ctxt.getString(R.string.tc_rsv_hour)),
					   rsv.getAsInteger(ctxt.getString(R.string.tc_rsv_minute))
			);
			// Apply reminder offset
			rCal.setTimeInMillis(
					ReminderCalculator.calculateReminderTime(
							    rsv.getAsInteger(ctxt.getString(R.string.tc_rsv_sms_reminder_mode)),
								      rCal.getTimeInMillis())
			);
			// Create alarm only if the reminder is due in the future
			if (rCal.getTimeInMillis() > now) {
				// Build the intent
				request.setAction("AT");
				request.putExtra("id", rsvId);               // reservation ID
				request.putExtra("ry", rCal.get(Calendar.YEAR));        // year
				request.putExtra("rm", rCal.get(Calendar.MONTH));       // month
				request.putExtra("rd", rCal.get(Calendar.DAY_OF_MONTH));   // day
				request.putExtra("rh", rCal.get(Calendar.HOUR_OF_DAY));    // hour
				request.putExtra("rhm", rCal.get(Calendar.MINUTE));         // minute
				entryId  = rCal.get(Calendar.DAY_OF_YEAR) * 60 * 60 + rCal.get(Calendar.HOUR_OF_DAY) * 60 + rCal.get(Calendar.MINUTE);
				request.setData(Uri.parse("myalarms://" + entryId));

				// Schedule and queue alarm
				pi = PendingIntent.getBroadcast(ctxt,
						entryId,
						request,
						PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

				AlarmManagerCompat.setExactAndAllowWhileIdle(alarmMgr, 0, rCal.getTimeInMillis(), pi);
			}
		}

		dbhr.close();
	}

	//-------------------------------------------------------------------------

	public static void acquireWakeLock(Context ctx) {
		// Acquire the wake lock unless already held
		if (null == wakeLock || !wakeLock.isHeld()) {
			// The helper's lock is stored statically; releaseWakeLock or onDestroy releases it
			// later.
			WakeLockHelper w;
			w = new WakeLockHelper();
			wakeLock = w.acquire(ctx, getWakeLockTag());
		}
	}

	//-------------------------------------------------------------------------

	// Intent service implementation

	@Override
	public void onCreate() {
	    super.onCreate();
	    // Taken after super.onCreate and before any intent is handled, so onHandleIntent can rely
	    // on it.
	    appContext = getApplicationContext();
    }

    @Override
	public void onDestroy() {
		// Same release logic as releaseWakeLock, so a lock that is still held does not outlive the
		// service.
		if (null != wakeLock && wakeLock.isHeld()) {
			new WakeLockHelper().release(getApplicationContext(), wakeLock);
			wakeLock = null;
		}
		super.onDestroy();
	}

	//-------------------------------------------------------------------------

	class ReminderWorker extends Thread {

		Context            context;
		/**
		 * Target minute carried by the fired alarm; each reservation's computed reminder time is
		 * compared against it field by field.
		 */
		int year, month, day, hour, minute;
		/**
		 * Opened in the constructor and closed at the end of run, including on its early return.
		 */
		DatabaseHelper2 db = null;
		Handler      handler = null;

		//----------------------------------------------------------

		public ReminderWorker(Context ctx, int y, int mth, int d, int h, int min) {
			context = ctx;
			db      = new DatabaseHelper2(context);

			year   = y;
			month  = mth;
			day    = d;
			hour   = h;
			minute = min;
		}

		//----------------------------------------------------------

		@Override
		public void run() {
			// Loads reminders due from the target time and re-arms alarms. Each reservation whose
			// reminder lands on the target minute either queues SMS messages per attendee or posts
			// a notification and adds list entries. After the loop it sends the SMS batch and
			// triggers alarm audio.
			super.run();

			Calendar cal;
			ConfigDatabaseSetup cfg;
			Calendar            ca;
			ArrayList<String>   dta;
			ArrayList<String>   ita;
			int                 nd;
			long                rsvId;
			int                 mod;
			ArrayList<EmployeeRecord>         listRovs;
            LinearLayout.LayoutParams       lp, flp;
			String str;
			String label;

            ArrayList<String>   mta;
			ArrayList<String>   dest;
			ArrayList<String>   txt;
			int                 destCount;
			int rc;
			ArrayList<Long> personIds;
            String pfixed;
            String smsMessage;

			// Seconds and milliseconds keep the current clock values; only the date, hour and
			// minute come from the alarm.
			cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, day);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);

			// Supplies the SMS template, the signature and the label option used below.
			cfg = new ConfigDatabaseSetup(context);
			ca = Calendar.getInstance();
			// dta holds formatted event times and ita the matching labels, aligned by index rc.
			dta = new ArrayList<String>();
			ita = new ArrayList<String>();
			dta.clear();
			ita.clear();

			// Index of the last queued SMS, -1 while none; dest, mta and txt are parallel lists
			// that share it.
			destCount = -1;
			dest = new ArrayList<String>();
			mta = new ArrayList<String>();
			txt = new ArrayList<String>();
			dest.clear();
			mta.clear();
			txt.clear();

			// Load due reminders
			listRovs = ReservationDb.getDueReminders(context, db, cal.getTimeInMillis());
			if (null == listRovs || 0 == listRovs.size()) {
				db.close();
				return;
			}

			// Reschedule reminders before processing due events
			AlarmReminderService.dispatchAction(context, "ST", "");

			// rc counts device reminders from -1 upward; nd keeps the year of the first match.
			rc = -1;
			nd = -1;
            // Clears ca's time of day; ca.set below overwrites the date, hour and minute for each
            // reservation.
            ca.set(Calendar.HOUR_OF_DAY, 0);
            ca.set(Calendar.MINUTE, 0);
            ca.set(Calendar.SECOND, 0);

            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            flp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            flp.leftMargin = 5;     // pixels

			for (EmployeeRecord r : listRovs) {
				// Skip reservations in cache
				if (r.getValues().getAsInteger(context.getString(R.string.tc_rsv_state)) ==
						context.getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE)) {
					continue;
				}

				// Skip IF no reminder set for this event (reservation)
				if (-1 == r.getValues().getAsInteger(context.getString(R.string.tc_rsv_reminder_mode)) &&
					-1 == r.getValues().getAsInteger(context.getString(R.string.tc_rsv_sms_reminder_mode)))
				{
					continue;
				}

				// For each SMS reminders used
				if (r.getValues().getAsInteger(context.getString(R.string.tc_rsv_sms_reminder_mode)) > -1) {
					// Set calendar from reminder content-values
					ca.set(
							r.getValues().getAsInteger(context.getString(R.string.tc_rsv_year)),
							r.getValues().getAsInteger(context.getString(R.string.tc_rsv_month)),
							r.getValues().getAsInteger(context.getString(R.string.tc_rsv_day)),
							r.getValues().getAsInteger(context.getString(R.string.tc_rsv_hour)),
							r.getValues().getAsInteger(context.getString(R.string.tc_rsv_minute))
					);
					// rsvId holds the event start in milliseconds here, not an id; it is kept so
					// ca can be restored for formatting.
					mod = r.getValues().getAsInteger(context.getString(R.string.tc_rsv_sms_reminder_mode));
					rsvId = ca.getTimeInMillis();
					// Apply reminder offset
					ca.setTimeInMillis(
						ReminderCalculator.calculateReminderTime(
								mod,
								rsvId)
					);
					// Only reminders due at the requested time
					if (year   == ca.get(Calendar.YEAR) &&
						  month  == ca.get(Calendar.MONTH) &&
						  day    == ca.get(Calendar.DAY_OF_MONTH) &&
						  hour   == ca.get(Calendar.HOUR_OF_DAY) &&
						  minute == ca.get(Calendar.MINUTE))
					{
	                    // Load appointment attendees

	                    personIds = ReservationDb.parseIds(r.getValues().getAsString(context.getString(R.string.tc_rsv_persons_list)));

	                    for (long personId : personIds) {
							ContentValues detailsp;

							// Load attendee details, skip if not set
							detailsp = ContactDao.getUserValues(personId, context, db);
							if (null == detailsp) {
								continue;
							}

							// Fully formatted contact name
							pfixed = ContactDao.formatUserName(context, db, personId,  2);

							// Skip IF NO phone number
							str = detailsp.getAsString(context.getString(R.string.tc_user_tel_no));
							// Numbers shorter than four characters after trimming are treated as
							// missing, and no message is queued for that attendee.
							if (str.trim().length() < 4) {
								continue;
							}

							// Prepare/complete message-body template
							// Set due time
							ca.setTimeInMillis(rsvId);

							// String.replace substitutes every occurrence of each placeholder
							// taken from resources.
							smsMessage = cfg.getConfigValue(context.getString(R.string.appCfg_msgRmdTemplate));

							// Replace placeholders
							smsMessage = smsMessage.replace(context.getString(R.string.smsPattern_date),
									DateFormatter.formatDateTime(context, ca));
							smsMessage = smsMessage.replace(context.getString(R.string.smsPattern_duration),
									DateFormatter.formatDurationText(context,
											r.getValues().getAsInteger(context.getString(R.string.tc_rsv_duration))));
							smsMessage = smsMessage.replace(context.getString(R.string.smsPattern_fname),
									ContactDao.formatUserName(context, db, personId,  0));
							smsMessage = smsMessage.replace(context.getString(R.string.smsPattern_name),
									ContactDao.formatUserName(context, db, personId,  1));
							smsMessage = smsMessage.replace(context.getString(R.string.smsPattern_employee),
									EmployeeTable.getFormattedName(context,
											db,
											r.getValues().getAsLong(context.getString(R.string.tc_rsv_emp_id)),
											2));
							smsMessage = smsMessage.replace(context.getString(R.string.smsPattern_signature),
									cfg.getConfigValue(context.getString(R.string.app_cfg_param_sms_sign)));

							// Queue message for sending
							++destCount;
							dest.add(destCount, pfixed);        // full formatted name of target recipient
							mta.add(destCount, str);            // telephone number (text-based)
							txt.add(destCount, smsMessage);     // SMS message body
						}
					}

				}

				// For each reminder used
				if (r.getValues().getAsInteger(context.getString(R.string.tc_rsv_reminder_mode)) > -1) {
					// Set calendar from reminder content-values
					ca.set(
							r.getValues().getAsInteger(context.getString(R.string.tc_rsv_year)),
							r.getValues().getAsInteger(context.getString(R.string.tc_rsv_month)),
							r.getValues().getAsInteger(context.getString(R.string.tc_rsv_day)),
							r.getValues().getAsInteger(context.getString(R.string.tc_rsv_hour)),
							r.getValues().getAsInteger(context.getString(R.string.tc_rsv_minute))
					);
					mod = r.getValues().getAsInteger(context.getString(R.string.tc_rsv_reminder_mode));
					rsvId = ca.getTimeInMillis();
					// Apply reminder offset
					ca.setTimeInMillis(
							ReminderCalculator.calculateReminderTime(
									mod,
									rsvId)
					);
					// Skip IF event time is different from due-time
					if (!(year   == ca.get(Calendar.YEAR) &&
						  month  == ca.get(Calendar.MONTH) &&
						  day    == ca.get(Calendar.DAY_OF_MONTH) &&
						  hour   == ca.get(Calendar.HOUR_OF_DAY) &&
						  minute == ca.get(Calendar.MINUTE)))
					{
						// Skips only the rest of this reservation; the loop carries on with the
						// next.
						continue;
					}

					// Remember the year of the first due reminder
					if (nd == -1) {
						nd = ca.get(Calendar.YEAR);
						ca.get(Calendar.MONTH);
						ca.get(Calendar.DAY_OF_MONTH);
					}

					// An empty label is replaced with " ..." so the notification text is never
					// blank.
					label = buildAttendeeLabel(r.getId(), context, db, cfg);
					if (label.trim().length() == 0) {
						label = " ...";
					}
					// Set due time
					ca.setTimeInMillis(rsvId);

					// Format the due date-time
					str = DateFormatter.formatDateTime(context, ca);
					ca.setTimeInMillis(rsvId);
                    // Append to lists for later use
					++rc;
					dta.add(rc, str);
					ita.add(rc, label);

					// Append details to status-bar
					String aid;
					int aidc;
					// Derives the notification id from the reservation id so it fits in an int,
					// e.g. 2147483650 becomes 3; a later reminder for the same reservation reuses
					// that id.
					aidc = (int) (r.getId() % Integer.MAX_VALUE);
                    aid = getString(R.string.text_NC_ID_Notifications_stbar);
                    NotificationHelper.showNotification(context,
										   aid,
						               getString(R.string.text_NCname_Notifications_stbar),
									   aidc,
									   str + "  " + label,
								       R.drawable.notify_ico_rsv);
				}
			}
			// Send messages if any pending
			if (destCount > -1 && hasSmsService(context)) {
				Intent service = new Intent();
				service.setClassName(
						context.getString(R.string.libsms_pkg),
						context.getString(R.string.libsms_sms_srvcR)
				);

				service.putExtra("an", context.getString(R.string.app_name));    // app name
				service.putExtra("cn", dest);
				service.putExtra("tn", mta);
				service.putExtra("ts", txt);

				service.setAction("RUN");

				// Dispatch associated intent
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
					context.startService(service);
				} else {
					ContextCompat.startForegroundService(context, service);
				}
			}

			// rc above -1 means at least one device reminder matched this minute.
			if (rc > -1) {
				// The lists are broadcast only while "alen" is already true; otherwise
				// enableAlarmAudio below sets it and starts the audio without this broadcast.
				if (true == getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE).getBoolean("alen", false)) {
					// Setup upcoming data for triggered audio service
					Intent i = new Intent(context.getPackageName() + ".adu");
					i.putExtra("dta", dta);
					i.putExtra("ita", ita);

					// Send intent
					LocalBroadcastManager.getInstance(context).sendBroadcast(i);
				}

				enableAlarmAudio();
			}

			if (null != db) {
				db.close();
			}
		}
	}

	//-------------------------------------------------------------------------

	private String buildAttendeeLabel(long resId, Context ctxt, DatabaseHelper2 dbhr, ConfigDatabaseSetup cfg) {
		// Chooses label text by the configured option: title with names as fallback, attendee
		// names, or customer group name. Any blank result falls back to the group name and then to
		// " ...".
		String res;
		ContentValues       r1;
		ContentValues       cg;
		int                 lm;
		ArrayList<Long>     pids;
		ContentValues       pvl;

		res = "";

		// A negative id or a null context or config returns an empty string, which the caller
		// turns into " ...".
		if (resId < 0 || null == ctxt || null == cfg) {
			return(res);
		}
		// Load current reservation data
		r1 = ReservationDb.getValuesById(resId, ctxt, dbhr);
		if (null == r1) {
			return(res);
		}
		// Load related customer group data
		cg = CustomerGroupDao.loadGroup(r1.getAsLong(ctxt.getResources().getString(R.string.tc_rsv_grp_id)), ctxt, dbhr);

		// Configured label source for the appointment
		lm = Integer.parseInt(
			cfg.getConfigValue(ctxt.getResources().getString(R.string.app_cfg_param_use_as_label))
		);

		// Text selector
		if (lm == ctxt.getResources().getInteger(R.integer.OPT_LABEL_USE_TITLE)) {
			// User-defined
			res = r1.getAsString(ctxt.getString(R.string.tc_rsv_title));
			if (0 == res.trim().length()) {
				// Empty IF not defined by user, use person ID >> name fields
				pids = ReservationDb.parseIds(r1.getAsString(ctxt.getString(R.string.tc_rsv_persons_list)));
				if (pids.size() > 0) {
					res = "";
					// Try with a real person
					for (long i : pids) {
						pvl = ContactDao.getUserSummary(i, ctxt, dbhr);
						if (null == pvl) {
							continue;
						}
						if (res.length() > 0) {
							res += ", ";
						}
						if (pvl.getAsString(ctxt.getString(R.string.tc_user_surname)).length() > 0) {
							res += pvl.getAsString(ctxt.getString(R.string.tc_user_surname));
							if (!pvl.getAsString(ctxt.getString(R.string.tc_user_name)).isEmpty()) {
								res += " ";
							}
						}
						res += pvl.getAsString(ctxt.getString(R.string.tc_user_name));
					}

				}
			}
		} else if (lm == ctxt.getResources().getInteger(R.integer.OPT_LABEL_USE_NAME)) {
			// Person
			pids = ReservationDb.parseIds(r1.getAsString(ctxt.getString(R.string.tc_rsv_persons_list)));
			if (pids.size() > 0) {
				// Try with a real person
				for (long i : pids) {
					pvl = ContactDao.getUserSummary(i, ctxt, dbhr);
					if (null == pvl) {
						continue;
					}
					if (res.length() > 0) {
						res += ", ";
					}
					if (pvl.getAsString(ctxt.getString(R.string.tc_user_surname)).length() > 0) {
						res += pvl.getAsString(ctxt.getString(R.string.tc_user_surname));
						if (!pvl.getAsString(ctxt.getString(R.string.tc_user_name)).isEmpty()) {
							res += " ";
						}
					}
					res += pvl.getAsString(ctxt.getString(R.string.tc_user_name));
				}
			}
		} else {
			// Customer group (default)
			if (null != cg) {
				res = cg.getAsString(ctxt.getResources().getString(R.string.tc_cugrp_name));
			}
		}

		// Check for empty text
		if (0 == res.trim().length()) {
			if (null != cg) {
				res = cg.getAsString(ctxt.getResources().getString(R.string.tc_cugrp_name));
			}
			// Check again
			if (0 == res.trim().length()) {
				res = " ...";
			}
		}

		return(res);
	}

	//-------------------------------------------------------------------------

	@Override
	protected void onHandleIntent(Intent intent) {
		// From API 26, creates a silent channel and goes foreground before any work is done, then
		// routes by action: "ST"/"RM" to dispatchAction and "AT" to a ReminderWorker.
		String action;
		String arg1;
		String stringbg;

		// Inspect action to load param/data
		action = intent.getAction();
		// The extra is forwarded as dispatchAction's param.
		arg1 = intent.getStringExtra("notificationId");

		stringbg = getString(R.string.text_NC_ID_BgProcessing);
		//--------
		// Notification channel
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = null;
			channel = new NotificationChannel(
					stringbg,
					getString(R.string.text_NCname_BgProcessing),
					NotificationManager.IMPORTANCE_NONE);
			channel.setShowBadge(false);
			channel.setSound(null,
					new AudioAttributes.Builder()
							.setUsage(AudioAttributes.USAGE_NOTIFICATION)
							.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
							.build());
			NotificationManagerCompat.from(getApplicationContext()).createNotificationChannel(channel);
			startForeground(100,
					new NotificationCompat.Builder(getApplicationContext(), stringbg)
							.setContentTitle(getString(R.string.app_name))
							.setSmallIcon(R.drawable.stbar_bgtask)
							.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.app_ico))
							.setSound(null, AudioManager.STREAM_NOTIFICATION)
							.setPriority(NotificationCompat.PRIORITY_MIN)
							.setOngoing(true)
							.setContentText(getString(R.string.text_dataPreparation).replace(":", ""))
							.build());
		}

		// Check action
		if (actionFilter.matchAction(action)) {
			dispatchAction(appContext, action, arg1);
		} else if (action.equals("BT")) {
			// Boot action is ignored
		} else if (action.equals("AT")) {
			// Get time details
			int ry, rm, rd, rh, rhm;
		    // Missing extras default to -1, which no computed reminder time can match.
		    ry  = intent.getIntExtra("ry", -1);   // year
		    rm  = intent.getIntExtra("rm", -1);
		    rd  = intent.getIntExtra("rd", -1);
		    rh  = intent.getIntExtra("rh", -1);
		    rhm = intent.getIntExtra("rhm", -1);

		    // Launch worker to notify user of due reminders
            acquireWakeLock(getApplicationContext());

			long ras, rt;
		    worker = new ReminderWorker(appContext, ry, rm, rd, rh, rhm);
			// onHandleIntent waits here for the worker, because IntentService stops itself once
			// onHandleIntent returns and its queue is empty.
			worker.start();

			ras = System.currentTimeMillis();
			// Wait up to 5 minutes for the worker
            while (worker.isAlive()) {
	            rt = System.currentTimeMillis();
				// Stops waiting after 5 * 60000 = 300000 ms, even if the worker is still alive.
				if (rt - ras >= (5 * 60000)) break;
            }

            // Released once waiting ends; onDestroy releases it too if it is still held.
            releaseWakeLock(getApplicationContext());
		}
	}
}
