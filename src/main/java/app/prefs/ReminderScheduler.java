/*
 * Turns reservation and task data into reminder rows, fires the rows that are due, and keeps up to
 * eleven exact wake-up alarms plus a daily refresh alarm set. rebuildReminders deletes expired
 * rows and reinserts rows from reservations and tasks, then calls scheduleNextAlarms.
 * scheduleNextAlarms cancels the fixed range of alarm request codes before setting new alarms to
 * ReminderReceiver2 and a midnight refresh to BootCompleteReceiver. fireDueReminders shows
 * notifications or hands SMS reminders to SmsReminderSender, stamps each handled row with a
 * last-fired time, and ends by rebuilding, so every firing also reschedules. The next notification
 * id and the last alarm id persist between runs in the package's private SharedPreferences.
 */
package app.prefs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.AlarmManagerCompat;
import androidx.core.content.ContextCompat;

import gmin.app.reservations.hr3.free.R;
import gmin.app.reservations.hr3.free.rmd.AlarmAudioService;
import gmin.app.reservations.hr3.free.rmd.BootCompleteReceiver;
import gmin.app.reservations.hr3.free.rmd.ReminderReceiver2;

import java.util.ArrayList;
import java.util.Calendar;

import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.ContactDao;
import app.reservations.ui.CustomerGroupDao;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.DateFormatter;
import app.reservations.ui.EmployeeRecord;
import app.reservations.ui.NotificationHelper;
import app.reservations.ui.ReminderTable;
import app.reservations.ui.ReservationDb;
import app.reservations.ui.TodoTaskDao;

public class ReminderScheduler {

    // region <Reminders scheduling>
    class AlarmEntry implements Comparable<AlarmEntry> {
        /**
         * Id of the reminder row itself, taken from EmployeeRecord.getId() in scheduleNextAlarms.
         */
        long dbId;
        /**
         * Id of the reservation or task the reminder belongs to, read from the row's parent id
         * column.
         */
        long parentId;
        /**
         * Reminder time in epoch milliseconds; it is both the only ordering key and the trigger
         * time passed to AlarmManager.
         */
        long ts;
        int type;

        public AlarmEntry(long id, long rsv_id, long rmd_ts,int at) {
            this.dbId = id;
            this.parentId = rsv_id;
            this.ts = rmd_ts;
            this.type=at;
        }

        @Override
        public int compareTo(AlarmEntry alarmEntry) {
            if (this.ts < alarmEntry.ts) {
                return -1;
            } else if (this.ts > alarmEntry.ts) {
                return 1;
            } else {
                return 0;
            }
        }


        public long getTs() {
            return ts;
        }

        public int getType() {
            return type;
        }

        public String toString() {
            return "rmd_ts: " + ts + " rtcAlarmType: " + type + "  dbID: " + dbId;
        }
    }

    /**
     * Builds the text shown in a reservation notification from the source a config option selects:
     * title, person names or group name. A blank result from any source falls back to the group
     * name and then to " ...". Returns "" when id is negative, context is null or the reservation
     * is not found.
     */
    private String buildLabel(long id, Context context, DatabaseHelper2 db) {
        String result = "";
        String resultGrp = "";

        if (id >= 0 && context != null) {
            ContentValues cv = ReservationDb.getValuesById(id, context, db);

            if (cv == null) {
                return "";
            }
            ContentValues groupValues = CustomerGroupDao.loadGroup(
                    cv.getAsLong(context.getResources().getString(R.string.tc_rsv_grp_id)),
                    context,
                    db);

            // which data the label is built from
            int optLabelUseAsDecode = 0;
            String optLabelUseAs = ConfigDatabaseSetup.lookupConfigValue(
                    context,
                    context.getResources().getString(R.string.app_cfg_param_use_as_label)
            );
            // The config value must be numeric text; Integer.parseInt throws NumberFormatException
            // for anything else, including null.
            optLabelUseAsDecode = Integer.parseInt(optLabelUseAs);
            if (optLabelUseAsDecode == context.getResources().getInteger(R.integer.OPT_LABEL_USE_TITLE)) {
                // read title
                String title = cv.getAsString(context.getString(R.string.tc_rsv_title));
                // In title mode, names are used only when the title is blank. A blank title with
                // an empty person list leaves result blank, and the group-name fallback below then
                // fills it.
                if (title.trim().length() == 0) {
                    // if title is empty, use names
                    ContentValues fname;
                    ArrayList<Long> lst = ReservationDb.parseIds(cv.getAsString(context.getString((R.string.tc_rsv_persons_list))));
                    if (lst.size() > 0) {
                        // Each person becomes surname and name joined by a space only when both
                        // are present, and people are joined by ", ". For example, surname A with
                        // name B followed by a person with only name C reads "A B, C". A person
                        // whose summary is missing is skipped without adding a separator.
                        for (Long pId : lst) {
                            fname = ContactDao.getUserSummary(pId, context, db);
                            if (fname == null) {
                                continue;
                            }
                            if (result.length() > 0) {
                                result += ", ";
                            }
                            if (fname.getAsString(context.getString(R.string.tc_user_surname)).length() > 0) {
                                result += fname.getAsString(context.getString(R.string.tc_user_surname));
                                if(! fname.getAsString(context.getString(R.string.tc_user_name)).isEmpty()){
                                    result += " ";
                                }
                            }
                            result += fname.getAsString(context.getString(R.string.tc_user_name));
                        }
                    } else {
                        // set reservation title
                        result = title;
                    }
                } else {
                    result = title;
                }
            } else if (optLabelUseAsDecode == context.getResources().getInteger(R.integer.OPT_LABEL_USE_NAME)) {
                // read names list
                ContentValues fname;
                // Same joining rules as the title fallback above; an empty person list leaves
                // result blank for the group-name fallback.
                ArrayList<Long> lst = ReservationDb.parseIds(cv.getAsString(context.getString((R.string.tc_rsv_persons_list))));
                if (lst.size() > 0) {
                    for (Long pId : lst) {
                        fname = ContactDao.getUserSummary(pId, context, db);
                        if (fname == null) {
                            continue;
                        }
                        if (result.length() > 0) {
                            result += ", ";
                        }
                        if (fname.getAsString(context.getString(R.string.tc_user_surname)).length() > 0) {
                            result += fname.getAsString(context.getString(R.string.tc_user_surname));
                            if(! fname.getAsString(context.getString(R.string.tc_user_name)).isEmpty()){
                                result += " ";
                            }
                        }
                        result += fname.getAsString(context.getString(R.string.tc_user_name));
                    }
                }
            } else {    // use group name
                // Any option value other than title or name selects the group name; with no group
                // found, result stays "".
                if (groupValues != null) {
                    result = groupValues.getAsString(context.getResources().getString(R.string.tc_cugrp_name));
                }
            }

            // now get group name for reference
            if (groupValues != null) {
                // The group name is read separately so the fallback below can use it in every
                // mode, not only in group mode.
                resultGrp = groupValues.getAsString(context.getResources().getString(R.string.tc_cugrp_name));
            }
            // fall back to the group name
            if (result.trim().length() == 0 &&
                    groupValues != null) {
                result = resultGrp;
            }
            // check empty
            if (result.trim().length() == 0) {
                // Guarantees the caller a non-blank label whenever the reservation was found.
                result = " ...";
            }
        }
        return result;
    }

    /**
     * Cancels every alarm scheduleNextAlarms and scheduleDailyRefresh can set. Each PendingIntent
     * is rebuilt with the same component, action, data URI and request code used when scheduling,
     * because AlarmManager.cancel matches on those and ignores extras. Exceptions from cancel are
     * swallowed so one failure does not stop the remaining ids.
     */
    private void cancelAlarms(Context context) {
        AlarmManager alarmMgr;
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // cancel all previous alarms (ids 10 to 20, as scheduleAlarm sets them)
        Intent alarmIntent;
        PendingIntent pendingIntent;
        for (int id = 10; id <= 20; id++) {
            alarmIntent = new Intent(context, ReminderReceiver2.class);
            alarmIntent.setAction("AT");
            alarmIntent.setData(Uri.parse("myalarms://"+id));
            pendingIntent = PendingIntent.getBroadcast(context, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (pendingIntent != null) {
                try {
                    alarmMgr.cancel(pendingIntent);
                } catch (Exception e) {
                }
            }
        }
        // cancel alarm for refresh
        alarmIntent = new Intent(context, BootCompleteReceiver.class);
        // This action, data URI and request code 2 must match the call scheduleNextAlarms makes to
        // scheduleDailyRefresh, or the refresh alarm is not found here.
        alarmIntent.setAction("hr3f938uk9fd5");
        alarmIntent.setData(Uri.parse("myalarms://"+2));
        pendingIntent = PendingIntent.getBroadcast(context, 2, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            try {
                alarmMgr.cancel(pendingIntent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows one status-bar notification for a reservation (type 0) or task (type 3) reminder. The
     * first switch returns early when the record is missing or empty. Types 1 and 2 pass that
     * check, but the second switch shows nothing for them; a type outside 0 to 3 loads nothing and
     * shows nothing. notyId is the notification id, so a reused id replaces the earlier
     * notification.
     */
    private void showNotification(Context context, DatabaseHelper2 db, long notyficationItemID, String dateStr, int notyType, int notyId) {
        ContentValues cv = null;

        switch (notyType) {
            case 0:
            case 1: //SMS noty processed separately
            case 2:
                cv = ReservationDb.getValuesById(notyficationItemID, context, db);
                if (cv == null) {
                    return;
                }
                if (cv.size() == 0) {
                    return;
                }
                break;
            case 3:
                cv = TodoTaskDao.getValuesById(notyficationItemID, context, db);
                if (cv == null) {
                    return;
                }
                if (cv.size() == 0) {
                    return;
                }
                break;
        }//switch

        String text;
        String resultMessage;

        switch (notyType) {
            case 1:
            case 2:
                // nothing to show for these types
                break;
            case 0:
                // normal reminder
                resultMessage = buildLabel(notyficationItemID, context, db);
                if (resultMessage.trim().length() == 0) {
                    // should not be empty, to display at least something
                    resultMessage = " ...";
                }
                // Example: dateStr "D" with label "L" gives "D  L", with two spaces between them.
                resultMessage = dateStr + "  " + resultMessage;

                NotificationHelper.showNotification(context, context.getString(R.string.text_NC_ID_Notifications_stbar),
                        context.getString(R.string.text_NCname_Notifications_stbar),
                        notyId,
                        resultMessage,
                        R.drawable.notify_ico_rsv);

                break;
            case 3:
                if (cv != null && cv.size() != 0) {
                    text = cv.getAsString(context.getString(R.string.tc_todotask_title));
                    // A blank task title is replaced by " ..." so the message never ends right
                    // after the date.
                    if (text.trim().length() == 0) {
                        text = " ...";
                    }
                    resultMessage = dateStr + "  " + text;

                    NotificationHelper.showNotification(context, context.getString(R.string.text_NC_ID_Notifications_stbar),
                            context.getString(R.string.text_NCname_Notifications_stbar),
                            notyId,
                            resultMessage,
                            R.drawable.task_noty_ico);
                }
                break;

        }//switch
    }

    /**
     * Comparator for List.sort that maps AlarmEntry.compareTo onto -1, 0 or 1; since compareTo
     * only returns those values, the result equals compareTo's.
     */
    private static int compareEntries(AlarmEntry ce1, AlarmEntry ce2) {
        // we need to sort ascending

        if (ce1.compareTo(ce2) == -1)
            return -1;
        else if (ce1.compareTo(ce2) == 0)
            return 0;

        else
            return 1;

    }

    /**
     * Sets one exact, idle-allowed RTC wake-up for 00:00:12 local time on the next day, delivered
     * to BootCompleteReceiver; a call at 15:30 targets 00:00:12 the following day. Reusing the
     * same request code and data URI replaces any earlier refresh alarm instead of adding a second
     * one.
     */
    private void scheduleDailyRefresh(Context context,int id) {
        AlarmManager alarmMgr;
        PendingIntent alarmIntent;
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, BootCompleteReceiver.class);
        intent.setAction("hr3f938uk9fd5");
        intent.setData(Uri.parse("myalarms://"+id));
        alarmIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Calendar calendar;
        calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        // The day is added after the time is zeroed, so even a call at 00:00:05 targets the
        // following midnight rather than 00:00:12 the same day.
        calendar.add(Calendar.DAY_OF_YEAR, 1);

        AlarmManagerCompat.setExactAndAllowWhileIdle(alarmMgr, AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(), alarmIntent);

    }

    /**
     * Sets one exact, idle-allowed RTC wake-up at the entry's timestamp, delivered to
     * ReminderReceiver2 with the reminder type in extra "at". The id serves as both request code
     * and data URI suffix, so each id is a distinct PendingIntent, and setting the same id again
     * replaces the old alarm.
     */
    private void scheduleAlarm(Context context, AlarmEntry alarmEntry,int id, boolean exact) {
        AlarmManager alarmMgr;
        PendingIntent alarmIntent;
        Intent intent=null;
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        switch (alarmEntry.getType()){
            case 0:
            case 1: //SMS noty processed separately
            case 2:
            case 3:
                intent = new Intent(context, ReminderReceiver2.class);
                intent.setAction("AT");
        }
        // The data URI makes intents with different ids distinct under Intent.filterEquals, which
        // lets cancelAlarms target each one.
        intent.setData(Uri.parse("myalarms://"+id));
        intent.putExtra("at", alarmEntry.getType());
        alarmIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (alarmEntry.getType()==1) {
            AlarmManagerCompat.setExactAndAllowWhileIdle(alarmMgr, AlarmManager.RTC_WAKEUP,
                    alarmEntry.getTs(), alarmIntent);
        }else {
            AlarmManagerCompat.setExactAndAllowWhileIdle(alarmMgr, AlarmManager.RTC_WAKEUP,
                    alarmEntry.getTs(), alarmIntent);
        }
    }
    /**
     * Stores the audio-on flag under key "alen" with commit, which writes synchronously, so the
     * flag is saved before AlarmAudioService is prepared and started in the foreground.
     */
    private void startAlarmAudio(Context context){
        // set reminder audio is on
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putBoolean("alen", true);
        ed.commit();
        AlarmAudioService.prepare(context);
        //start service
        Intent intent = new Intent(context, AlarmAudioService.class);
        ContextCompat.startForegroundService(context, intent);
    }
    // endregion

    // region <Main Public methods>
    /**
     * Rebuilds the reminder table and its alarms with a database of its own (app start, boot,
     * daily refresh).
     */
    public static void start(Context context){
        // Uses a helper of its own that is closed right after the single rebuild.
        DatabaseHelper2 dbHelper = new DatabaseHelper2(context);
        new ReminderScheduler().rebuildReminders(context, dbHelper);
        dbHelper.close();
    }

    /**
     * Handles the rows ReminderTable.getReminders returns for selector 0. Reservations must exist
     * and be in the OK state, and tasks must exist and not be done; other rows are skipped without
     * a stamp. Types 0, 2 and 3 show a notification and type 1 sends an SMS, then the handled row
     * gets a last-fired time. Finally it saves the next notification id, rebuilds rows and alarms
     * with the same helper, and only then closes the helper.
     */
    public void fireDueReminders(Context context){
        long tm = System.currentTimeMillis();
        Calendar calEvent = Calendar.getInstance();
        int state;
        boolean sentNote = false;
        long rDt;
        long dbId;
        // Minimum lead, in milliseconds (one minute), that an SMS reminder needs before its event.
        long dwellTime = 60000;

        DatabaseHelper2 dbHelper = new DatabaseHelper2(context);

        boolean anyNoty = false;

        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Notification ids cycle from 10 to 200 across runs, starting at 10 on first use.
        int notyId = sharedPref.getInt(context.getString(R.string.shPref_lastUsedRsvNotyficationID), 10);

        ContentValues rmd_upd = new ContentValues();

        ReminderTable.createTable(context,dbHelper);

        ArrayList<EmployeeRecord> list = ReminderTable.getReminders(context,dbHelper,0);
        for (EmployeeRecord r : list){
            // Reset for each row; only rows that end with sentNote true get a last-fired stamp.
            sentNote=false;
            dbId = r.getValues().getAsLong(context.getString(R.string.tc_rmd_parent_id));
            int type =  r.getValues().getAsInteger(context.getString(R.string.tc_rmd_type));
            rDt = 0;
            String formatedEventDate="";
            switch (type){
                case 0:
                case 1: //SMS noty processed separately
                case 2:
                    ContentValues cv = ReservationDb.getValuesById(dbId, context, dbHelper);
                    if (cv == null) {
                        continue;    // not a valid reminder
                    }
                    if (cv.size() == 0) {
                        continue;    // not a valid reminder
                    }
                    state = cv.getAsInteger(context.getString(R.string.tc_rsv_state));
                    // Only reservations in APPOINTMENT_STATE_OK produce a reminder; other states
                    // are skipped and left unstamped.
                    if (state != context.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK)) {
                        continue;      // not a valid reminder
                    }
                    //event time
                    calEvent.set(Calendar.MILLISECOND, 0);
                    calEvent.set(Calendar.SECOND, 0);
                    // The stored month goes straight into Calendar.set, so it must be Calendar's
                    // zero-based month (0 = January).
                    calEvent.set(
                            cv.getAsInteger(context.getString(R.string.tc_rsv_year)),
                            cv.getAsInteger(context.getString(R.string.tc_rsv_month)),
                            cv.getAsInteger(context.getString(R.string.tc_rsv_day)),
                            cv.getAsInteger(context.getString(R.string.tc_rsv_hour)),
                            cv.getAsInteger(context.getString(R.string.tc_rsv_minute))
                    );
                    rDt = calEvent.getTimeInMillis();
                    formatedEventDate = DateFormatter.formatDateTime(context, calEvent);
                    break;
                case 3:
                    ContentValues cv1 = TodoTaskDao.getValuesById(dbId, context, dbHelper);
                    if (cv1 == null) {
                        continue;    // not a valid reminder
                    }
                    if (cv1.size() == 0) {
                        continue;    // not a valid reminder
                    }
                    // A done timestamp other than -1 marks the task as completed, so no reminder
                    // fires for it.
                    if(cv1.getAsInteger(context.getString(R.string.tc_todotask_done_ts))!=-1){
                        continue;    // not a valid reminder
                    }
                    // For tasks, the event time is the stored due timestamp in epoch milliseconds.
                    calEvent.setTimeInMillis(cv1.getAsLong(context.getString(R.string.tc_todotask_due_ts)));
                    rDt = calEvent.getTimeInMillis();
                    formatedEventDate = DateFormatter.formatDateTime(context, calEvent);
                    break;

            }

            // Past events also give a negative difference. For an event at 10:00 checked at
            // 09:59:30, 30000 < 60000, so no SMS is sent; the reminder is still stamped below, so
            // it does not stay due.
            if(type==1&&((rDt-tm))<dwellTime){
                type=-1;   //SMS reminder, event less than a minute away
                sentNote=true;
            }
            //  we can fire the noty
            switch (type){
                case 0:
                case 2:
                case 3:
                    sentNote = true;
                    showNotification(context, dbHelper, dbId, formatedEventDate, type, notyId);
                    notyId++;
                    // After 200 the id wraps to 10, giving 199, 200, 10, 11, so ids stay within 10
                    // to 200.
                    if (notyId > 200) {
                        notyId = 10;
                    }
                    // Audio starts once per run, on the first notification shown, not once per
                    // notification.
                    if (!anyNoty) {
                        // set reminder audio is on
                        startAlarmAudio(context);
                        anyNoty = true;
                    }
                    break;
                case 1:
                    SmsReminderSender smsReminderSender=new SmsReminderSender();
                    // The SMS goes out only when the library service resolves and holds its needed
                    // permissions; otherwise the row is not stamped.
                    if(SmsReminderSender.isSmsServiceAvailable(context)&&SmsReminderSender.hasSmsPermissions(context)) {
                        sentNote=true;
                        smsReminderSender.sendSmsReminders(context, dbHelper, dbId);
                    }
                    break;
            }
            if(sentNote){
                rmd_upd.clear();
                // The stamp is the current time, not the event time.
                rmd_upd.put(context.getString(R.string.tc_rmd_lastfired_ts), System.currentTimeMillis());
                ReminderTable.updateById(r.getId(),rmd_upd,context,dbHelper);
            }
        }

        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putInt(context.getString(R.string.shPref_lastUsedRsvNotyficationID), notyId);
        // Saves the next id to use, so the following run continues the cycle instead of reusing
        // ids from the start.
        ed.commit();

        // Rebuilding here makes the next alarms reflect the rows just stamped.
        rebuildReminders(context,dbHelper);

        // finish
        dbHelper.close();
    }

    /**
     * Recomputes all reminder rows and alarms from current data. Expired rows are deleted first,
     * then a row is inserted for each reservation reminder and each task value set. Alarms are
     * scheduled only after that, because scheduleNextAlarms reads this table. The helper belongs
     * to the caller, who closes it.
     */
    public void rebuildReminders(Context context,DatabaseHelper2 db){
        // we have to set reminders from scratch. we need reschedule from actual data
        ReminderTable.deleteExpired(context,db);
        // add/modify all reminders
        //   add Reservation reminders
        ArrayList<ContentValues> reservationList = ReservationDb.buildReminders(context,db);
        for (ContentValues remVal : reservationList){
            ReminderTable.insert(remVal,context,db);
        }
        //   add task reminders
        ArrayList<ContentValues> tasksList = TodoTaskDao.listTasks(context, db);
        for (ContentValues remVal : tasksList){
            ReminderTable.insert(remVal,context,db);
        }
        // schedule next row of reminders
        scheduleNextAlarms(context,db);
    }

    /**
     * Cancels existing alarms, then sets exact alarms for up to eleven reminder rows with ids from
     * 10 upward, and always sets the daily refresh again. Rows whose reservation or task is
     * missing or empty are dropped. The id after the last alarm set is saved under
     * shPref_lastSetAlarmID.
     */
    public void scheduleNextAlarms(Context context, DatabaseHelper2 db)
        //  cancel the previous alarms and set alarms for the nearest reminders
    {
        long tm = System.currentTimeMillis();
        Calendar calCurr = Calendar.getInstance();
        int currentDayType = calCurr.get(Calendar.DAY_OF_WEEK);

        ArrayList<AlarmEntry> listAlarms = new ArrayList<>();

//      read the last alarm id
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // -1 when nothing has been saved; this value is written back unchanged when no reminder
        // qualifies.
        int lastUsedAlarmId = sharedPref.getInt(context.getString(R.string.shPref_lastSetAlarmID), -1);
//      stop all scheduled alarms
        cancelAlarms(context);
//      now look through all reminders and take current valid
        int alarmId=lastUsedAlarmId;
        long dbId;
        Calendar calEvent = Calendar.getInstance();
        ContentValues cv = new ContentValues();
        // get listed reminders
        ArrayList<EmployeeRecord> list = ReminderTable.getReminders(context,db,1);
        // collect all reminder data in alarmEntries
        for (EmployeeRecord r : list){
            dbId = r.getValues().getAsLong(context.getString(R.string.tc_rmd_parent_id));
            int type =  r.getValues().getAsInteger(context.getString(R.string.tc_rmd_type));
            cv=null;
            switch (type){
                case 0:
                case 1: //SMS noty processed separately
                case 2:
                    cv = ReservationDb.getValuesById(dbId, context, db);
                    if (cv == null) {
                        continue;    // not a valid reminder
                    }
                    if (cv.size() == 0) {
                        continue;    // not a valid reminder
                    }
                    calEvent.setTimeInMillis(r.getValues().getAsLong(context.getString(R.string.tc_rmd_ts)));
                    break;
                case 3:
                    cv = TodoTaskDao.getValuesById(dbId, context, db);
                    if (cv == null) {
                        continue;    // not a valid reminder
                    }
                    if (cv.size() == 0) {
                        continue;    // not a valid reminder
                    }
                    break;
            }
            // The alarm time comes from the reminder row's own ts column, not from the reservation
            // or task.
            listAlarms.add(new AlarmEntry(r.getId(),dbId,r.getValues().getAsLong(context.getString(R.string.tc_rmd_ts)),type));
        }

        if (listAlarms.size() > 0) {
            // sort
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Sorted through compareEntries so the earliest entries come first; below API 24
                // no sort runs and table order is kept.
                listAlarms.sort((entry1, entry2) -> compareEntries(entry1, entry2));
            }

            // take the first entries, alarm ids start at 10
            alarmId = 10;
            int notySend = 0;
            boolean isExact = false;
            for (AlarmEntry alarmEntry : listAlarms) {
                scheduleAlarm(context, alarmEntry, alarmId, isExact);
                alarmId++;
                // The check follows scheduling, so eleven alarms are set before the break. After
                // ids 10 through 19, notySend is 10; id 20 is then scheduled, the loop stops, and
                // alarmId is left at 21.
                if (notySend >= 10) {
                    break;
                }
                notySend++;
            }//for
        }
        // Request code 2 lies outside 10 to 20 and targets another receiver, so it never replaces
        // a reminder alarm.
        scheduleDailyRefresh(context,2);
        //store next schedule alarm id;
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putInt(context.getString(R.string.shPref_lastSetAlarmID), alarmId);
        ed.commit();

    }
    // endregion


}
