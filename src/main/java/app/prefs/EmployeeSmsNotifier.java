/*
 * Builds one SMS for the employee assigned to a reservation and hands it to an external SMS
 * service through an explicit intent. sendEmployeeSms runs a chain of gates in order: license
 * check, GSM setting "Y", SMS service available, auto-SMS-to-employee setting "1". Any failed gate
 * returns silently. It then loads the reservation and its employee, skips reservations already in
 * the past, fills the message template and starts the service with one-entry label, phone and text
 * lists.
 */
package app.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import gmin.app.reservations.hr3.free.R;

import java.util.ArrayList;
import java.util.Calendar;

import app.reservations.ui.EmployeeTable;
import app.reservations.ui.ReservationDb;
import app.reservations.ui.DateFormatter;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.AdConsentManager;

public class EmployeeSmsNotifier
{
    // action: 1 = reservation created, 2 = reservation cancelled
    public static void sendEmployeeSms(long newRsvId, int action, Context context, DatabaseHelper2 db)
    {
        if( !app.reservations.ui.LicenseChecker.isValid(context) ) return;

        String val = app.reservations.ui.ConfigDatabaseSetup.lookupConfigValue(context,
                context.getString(R.string.app_cfg_param_useGsm));

        // trim() lets a stored value such as " Y " still pass; any other value, including "y" or
        // "N", stops here.
        if( !val.trim().equals("Y") ) {
            return;
        }

        SmsReminderSender sr = new SmsReminderSender();
        if( !sr.isSmsServiceAvailable(context) ) {
            return;
        }

        // This setting is separate from the client auto-SMS settings, and ReservationSmsSender
        // calls this method before reading those, so employee messages do not depend on them.
        val = app.reservations.ui.ConfigDatabaseSetup.lookupConfigValue(context,
                context.getString(R.string.appCfg_autoSms2EmployeeOnRsvAction));
        if( !val.trim().equals("1") ) {
            return;
        }

        ContentValues rsvValues = ReservationDb.getValuesById(newRsvId, context, db);
        if( rsvValues == null ) return;

        if( rsvValues.size() == 0 ) return;

        ContentValues employeePhoneCv = EmployeeTable.loadEmployee(
                rsvValues.getAsLong(context.getString(R.string.tc_rsv_emp_id)),
                context, db);

        if( employeePhoneCv == null ) return;

        if( employeePhoneCv.size() == 0 ) return;

        // The phone number must be present and non-empty; unlike the client path there is no
        // minimum length.
        if( employeePhoneCv.getAsString(context.getString(R.string.tc_emp_tel_no)) == null ) return;
        if( employeePhoneCv.getAsString(context.getString(R.string.tc_emp_tel_no)).isEmpty() ) return;

        // Name fallback goes label, then plain name, then the localized word for employee; only a
        // null plain name triggers the last step, so an empty one is kept.
        String employeeName = employeePhoneCv.getAsString(context.getString(R.string.tc_emp_label));
        if( employeeName == null || employeeName.isEmpty() ) {
            employeeName =  employeePhoneCv.getAsString(context.getString(R.string.tc_emp_name));

            if( employeeName == null ) {
                employeeName = context.getString(R.string.text_Employee);
            }
        }

        // Only index 0 is used, and the three lists stay aligned so entry 0 of each belongs to the
        // same recipient.
        int i = 0;

        ArrayList<String> contactLabels = new ArrayList<>();
        ArrayList<String> contactTels = new ArrayList<>();
        ArrayList<String> contactSmsTxt = new ArrayList<>();
        contactLabels.clear();
        contactTels.clear();
        contactSmsTxt.clear();

        String contactMsg = "";

        contactTels.add(i,
                employeePhoneCv.getAsString(context.getString(R.string.tc_emp_tel_no)));

        Calendar currentDatePlusThreeHours = Calendar.getInstance();

        // The calendar starts from now and is then overwritten with the reservation's year, month,
        // day, hour and minute, so it holds the reservation start; the stored month goes into
        // Calendar, which counts months from 0, unchanged.
        currentDatePlusThreeHours.set(Calendar.SECOND, 0);
        currentDatePlusThreeHours.set(
                rsvValues.getAsInteger(context.getString(R.string.tc_rsv_year)).intValue(),
                rsvValues.getAsInteger(context.getString(R.string.tc_rsv_month)).intValue(),
                rsvValues.getAsInteger(context.getString(R.string.tc_rsv_day)).intValue(),
                rsvValues.getAsInteger(context.getString(R.string.tc_rsv_hour)).intValue(),
                rsvValues.getAsInteger(context.getString(R.string.tc_rsv_minute)).intValue()
        );
        // Past reservations are skipped: a booking at 10:30 checked at 11:00 has a smaller
        // millisecond value than now, so no SMS is sent.
        if( currentDatePlusThreeHours.getTimeInMillis() < System.currentTimeMillis() )
        {
            return;
        }

        long t1 = currentDatePlusThreeHours.getTimeInMillis();

        {
            {
                contactMsg = app.reservations.ui.ConfigDatabaseSetup.lookupConfigValue(
                        context, context.getString(R.string.appCfg_msg2employeeOnRsvActionTemplate));

                // The action placeholder becomes the uppercased localized word for new or
                // cancelled; any other action value returns without sending.
                if( action == 1 ) {
                    contactMsg = contactMsg.replace(
                            context.getString(R.string.smsPattern_action),
                            context.getString(R.string.text_New).toUpperCase()
                    );
                } else
                if( action == 2 ) {
                    contactMsg = contactMsg.replace(
                            context.getString(R.string.smsPattern_action),
                            context.getString(R.string.text_Cancelled).toUpperCase()
                    );
                } else {
                    return;
                }

                // String.replace swaps every occurrence, and a placeholder the template lacks is
                // simply not inserted.
                contactMsg = contactMsg.replace(context.getString(R.string.smsPattern_date),
                        DateFormatter.formatDateTime(context, currentDatePlusThreeHours));

                contactMsg = contactMsg.replace(context.getString(R.string.smsPattern_duration),
                        DateFormatter.formatDurationText(
                                context,
                                rsvValues.getAsInteger(context.getString(R.string.tc_rsv_duration)).intValue()));

                contactMsg = contactMsg.replace(context.getString(R.string.smsPattern_signature),
                        app.reservations.ui.ConfigDatabaseSetup.lookupConfigValue(
                                context, context.getString(R.string.app_cfg_param_sms_sign)));
            }

            contactLabels.add(i, employeeName);
            contactSmsTxt.add(i, contactMsg);

            if( sr.isSmsServiceAvailable(context) ) {

                // The analytics event is logged only with consent and inside a catch-all, so an
                // analytics failure cannot block the SMS.
                if( new AdConsentManager().getEuConsent(context) ) {

                    try {
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "SMS-C-dds2-free");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SMS_c_dds2_free");
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "sms_c_cnt");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    } catch (Exception e) {
                        ;
                    }
                }

                // The explicit class name targets a service in another package; extras carry the
                // app name and the three aligned lists, and the "RUN" action is set before
                // starting.
                Intent serviceIntent = new Intent();
                serviceIntent.setClassName("gmin.app.libsms", "gmin.app.libsms.CsLibSmsSrvc");
                serviceIntent.putExtra("an", context.getString(R.string.app_name));
                serviceIntent.putExtra("cn", contactLabels);
                serviceIntent.putExtra("tn", contactTels);
                serviceIntent.putExtra("ts", contactSmsTxt);

                serviceIntent.setAction("RUN");

                // Below API 26 a plain startService is used; from API 26 the service is started as
                // a foreground service, which the platform requires for starts from the
                // background.
                if (android.os.Build.VERSION.SDK_INT < 26) {
                    context.startService(serviceIntent);
                } else {
                    ContextCompat.startForegroundService(context, serviceIntent);
                }
            }
        }
    }
}
