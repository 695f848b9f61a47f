/*
 * Bridges SMS reminders to a separately installed SMS library. It checks that the library's
 * service resolves and that the library holds its phone-state, SMS and wake-lock permissions.
 * sendSmsReminders builds one message per reservation participant from a configurable template and
 * collects names, numbers and messages in three parallel lists. It then starts the library service
 * with those lists as extras. showSmsLibRequired gives a dialog telling the user the library is
 * required.
 */
package app.prefs;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import gmin.app.reservations.hr3.free.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.reservations.ui.AdConsentManager;
import app.helpers.DialogHelper;
import app.reservations.ui.ContactDao;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.DateFormatter;
import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.EmployeeTable;
import app.reservations.ui.ReservationDb;

public class SmsReminderSender {
    
    /**
     * Returns true when the package manager resolves at least one service for the explicit
     * component named by libsms_pkg and libsms_sms_srvcD, that is, when the library and that
     * service are installed.
     */
    public static boolean isSmsServiceAvailable(Context context) {
        // intent addressing the SMS library service
        Intent LaunchIntent = new Intent();
        LaunchIntent.setClassName(context.getString(R.string.libsms_pkg), context.getString(R.string.libsms_sms_srvcD));

        //check if SMS lib installed
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> qi= pm.queryIntentServices(LaunchIntent, 0);

        boolean ret=false;

        if( qi.size() > 0 )   // Service exists
        {
            ret=true;
        }
        for(ResolveInfo ri:qi){
        }
    
        return ret;
    }

    /**
     * Reads the library package's requested permissions and returns true only if READ_PHONE_STATE,
     * SEND_SMS and WAKE_LOCK are granted wherever they are requested. Permissions the package does
     * not request are not checked, and a package requesting none passes. Any exception, such as
     * NameNotFoundException when the package is absent, yields false.
     */
    public static boolean hasSmsPermissions(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean ret=false;
        try {
            PackageInfo pi = pm.getPackageInfo(context.getString(R.string.libsms_pkg), PackageManager.GET_PERMISSIONS);
            String[] perms =  pi.requestedPermissions;
            if (perms==null){
                return true;
            }
            boolean granted=true;
            for (int i=0;i<perms.length;i++){
                if(perms[i]==null){
                    continue;
                }
                if(perms[i].isEmpty()){
                    continue;
                }
    
                if(    perms[i].equals("android.permission.READ_PHONE_STATE")||
                       perms[i].equals("android.permission.SEND_SMS")            ||
                       perms[i].equals("android.permission.WAKE_LOCK")){
                    // requestedPermissionsFlags runs parallel to requestedPermissions, so index i
                    // holds the grant bit for perms[i].
                    if ((pi.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                    } else {
                        granted=false;
                    }
                }//if
            }
            ret=granted;

        } catch (Exception ner) {
        }
        return ret;
    }
    public static void showSmsLibRequired(Activity activity){
        // Dialog built from the library-required text and a fixed web address.
        DialogHelper.showUrlDialog(activity,"!",activity.getString(R.string.text_SmsLibRequired),"http://www.sample-apps.example/apps/SMSlib");
    }

    /**
     * Builds one SMS per person on the reservation and hands all of them to the SMS library in a
     * single service start. Returns without sending when the reservation is missing or empty, or
     * when no person yields a message.
     */
    public void sendSmsReminders(Context context, DatabaseHelper2 db, long eventId) {
        ContentValues eventValues = ReservationDb.getValuesById(eventId,context,db);
        if(eventValues==null){
            return;
        }
        if(eventValues.size()==0){
            return;
        }
        ArrayList<Long> personIdList;
        ArrayList<String> lcFullNames = new ArrayList<String>();
        ArrayList<String> lcFirstLastNumbers = new ArrayList<String>();
        ArrayList<String> lcReminderMessages = new ArrayList<String>();
        String text;
        String reminderMessageTemplate;
        ContentValues userValues;
        lcFullNames.clear();
        lcFirstLastNumbers.clear();
        lcReminderMessages.clear();
        Calendar tmpCal=Calendar.getInstance();
        int k=-1;
        personIdList=ReservationDb.parseIds(eventValues.getAsString(context.getString(R.string.tc_rsv_persons_list)));
        for (Long personId : personIdList){
            userValues = ContactDao.getUserValues(personId,context, db);

            if(userValues==null) continue;
            if(userValues.size()==0) continue;
            text = ContactDao.formatUserName(context,db, personId, 2);

            String number = userValues.getAsString(context.getString(R.string.tc_user_tel_no));

            // A number shorter than four characters after trimming counts as unusable, and the
            // person is skipped.
            if(number.trim().length()<4){
                continue;
            }

            // set message
            tmpCal.set(Calendar.YEAR, eventValues.getAsInteger(context.getString(R.string.tc_rsv_year)).intValue());
            tmpCal.set(Calendar.MONTH, eventValues.getAsInteger(context.getString(R.string.tc_rsv_month)).intValue());
            tmpCal.set(Calendar.DAY_OF_MONTH, eventValues.getAsInteger(context.getString(R.string.tc_rsv_day)).intValue());
            tmpCal.set(Calendar.HOUR_OF_DAY, eventValues.getAsInteger(context.getString(R.string.tc_rsv_hour)).intValue());
            tmpCal.set(Calendar.MINUTE, eventValues.getAsInteger(context.getString(R.string.tc_rsv_minute)).intValue());
            tmpCal.set(Calendar.SECOND, 0);
            reminderMessageTemplate = ConfigDatabaseSetup.lookupConfigValue(context,context.getString(R.string.appCfg_msgRmdTemplate));
            // String.replace swaps every occurrence of each placeholder from resources: the date
            // and time, the duration text, name forms 0 and 1, the employee's name and the
            // configured signature. A template lacking a placeholder keeps its text unchanged.
            String currentMessage =reminderMessageTemplate
                    .replace(   context.getString(R.string.smsPattern_date),
                            DateFormatter.formatDateTime(context,tmpCal
                                    ))
                    .replace(    context.getString(R.string.smsPattern_duration),
                            DateFormatter.formatDurationText(context,eventValues.getAsInteger(context.getString(R.string.tc_rsv_duration)).intValue()))
                    .replace(    context.getString(R.string.smsPattern_fname),
                            ContactDao.formatUserName(context,db, personId, 0))
                    .replace(    context.getString(R.string.smsPattern_name),
                            ContactDao.formatUserName(context,db, personId, 1))
                    .replace(    context.getString(R.string.smsPattern_employee),
                            EmployeeTable.getFormattedName(context, db, eventValues.getAsLong(context.getString(R.string.tc_rsv_emp_id)), 2))
                    .replace(    context.getString(R.string.smsPattern_signature),
                            ConfigDatabaseSetup.lookupConfigValue(context,context.getString(R.string.app_cfg_param_sms_sign)));
            // k indexes the three parallel lists, so entry k of names, numbers and messages always
            // describes the same person. It ends at count minus one and stays -1 when nobody
            // qualified.
            k++;
            lcFullNames.add(k,text);
            lcFirstLastNumbers.add(k,number);
            lcReminderMessages.add(k,currentMessage);

        }
        if(k<=-1) return;
        // check if we have sms service
        SmsReminderSender smsReminderSender=new SmsReminderSender();
        if(isSmsServiceAvailable(context)){
            // call service
            // firebase
            if (new AdConsentManager().getEuConsent(context)) {
                try {
                    FirebaseAnalytics cmanalythics = FirebaseAnalytics.getInstance(context);
                    Bundle bundle = new Bundle();
                    bundle.putString("item_id", "SMS-R-hr2-free");
                    bundle.putString("item_name","SMS_r_hr2_free");
                    bundle.putString("content_type", "sms_r_cnt");
                    cmanalythics.logEvent("select_content", bundle);
                } catch (Exception e) {
                }
            }
            // set intent
            Intent xintent = new Intent();
            xintent.setClassName(context.getString(R.string.libsms_pkg), context.getString(R.string.libsms_sms_srvcR));
            // Extras "cn", "tn" and "ts" carry names, numbers and messages as string ArrayLists in
            // matching order, and "an" carries this app's name.
            xintent.putExtra("an",context.getString(R.string.app_name));
            xintent.putExtra("cn", lcFullNames);
            xintent.putExtra("tn", lcFirstLastNumbers);
            xintent.putExtra("ts", lcReminderMessages);
            xintent.setAction("RUN");
        
            // From Android O on, startForegroundService is used, because starting a service with
            // startService from the background is restricted there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                context.startService(xintent);
            } else {
                ContextCompat.startForegroundService(context, xintent);
            }
        }
    }
}
