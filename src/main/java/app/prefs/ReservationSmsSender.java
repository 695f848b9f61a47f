/*
 * Builds confirmation or cancellation SMS messages for the clients on reservations and hands them
 * as one batch to an external SMS service through an explicit intent. sendClientSms handles one
 * reservation: it runs the same license, GSM and availability gates as EmployeeSmsNotifier, calls
 * it for the employee message, then applies the per-action auto-SMS setting. sendSmsForDateRange
 * does the same client work for every reservation ReservationDb.getByDate returns for one day and
 * employee, without the employee message. Both fill a template per client and collect three
 * parallel lists of label, phone and text.
 */
package app.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import gmin.app.reservations.hr3.free.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.reservations.ui.EmployeeRecord;
import app.reservations.ui.DateFormatter;
import app.reservations.ui.EmployeeTable;
import app.reservations.ui.ContactDao;
import app.reservations.ui.ReservationDb;
import app.reservations.ui.DatabaseHelper2;

public class ReservationSmsSender
{
    // action: 1 = reservation created, 2 = reservation cancelled
    public static void sendClientSms(long newRsvId, int action, Context context, DatabaseHelper2 db)
    {
        if( !app.reservations.ui.LicenseChecker.isValid(context) ) return;

        String val = app.reservations.ui.ConfigDatabaseSetup.lookupConfigValue(context,
                context.getString(R.string.app_cfg_param_useGsm));

        if( !val.trim().equals("Y") ) {
            return;
        }

        SmsReminderSender sr = new SmsReminderSender();
        if( !sr.isSmsServiceAvailable(context) ) {
            return;
        }

        // The employee message is sent before the client settings are read, so it goes out even
        // when client auto-SMS for this action is off; that method applies its own gates.
        EmployeeSmsNotifier.sendEmployeeSms(newRsvId, action, context, db);

        // Only actions 1 and 2 have a setting to check; any other value passes both blocks and is
        // stopped later inside the contact loop.
        if( action == 1 ) {
            val = app.reservations.ui.ConfigDatabaseSetup.lookupConfigValue(context,
                    context.getString(R.string.appCfg_autoSmsOnRsvCreated));

            if( !val.trim().equals("1") ) {
                return;
            }
        }

        if( action == 2 ) {
            val = app.reservations.ui.ConfigDatabaseSetup.lookupConfigValue(context,
                    context.getString(R.string.appCfg_autoSmsOnRsvCancelled));

            if( !val.trim().equals("1") ) {
                return;
            }
        }

        ContentValues rsvValues = ReservationDb.getValuesById(newRsvId, context, db);
        if( rsvValues == null ) return;

        if( rsvValues.size() == 0 ) return;

        // i counts accepted recipients from -1, so the first accepted one is written at index 0
        // and i > -1 after the loop means at least one message is ready.
        int i = -1;

        ArrayList<String> contactLabels = new ArrayList<>();
        ArrayList<String> contactTels = new ArrayList<>();
        ArrayList<String> contactSmsTxt = new ArrayList<>();
        contactLabels.clear();
        contactTels.clear();
        contactSmsTxt.clear();

        Calendar currentDatePlusThreeHours = Calendar.getInstance();

        currentDatePlusThreeHours.set(Calendar.SECOND, 0);
        // As in EmployeeSmsNotifier, the calendar is overwritten with the reservation's stored
        // date and time, with the month passed to Calendar unchanged.
        currentDatePlusThreeHours.set(
                rsvValues.getAsInteger(context.getString(R.string.tc_rsv_year)).intValue(),
                rsvValues.getAsInteger(context.getString(R.string.tc_rsv_month)).intValue(),
                rsvValues.getAsInteger(context.getString(R.string.tc_rsv_day)).intValue(),
                rsvValues.getAsInteger(context.getString(R.string.tc_rsv_hour)).intValue(),
                rsvValues.getAsInteger(context.getString(R.string.tc_rsv_minute)).intValue()
        );
        // A reservation whose start is already before now gets no message at all.
        if( currentDatePlusThreeHours.getTimeInMillis() < System.currentTimeMillis() )
        {
            return;
        }

        long t1 = currentDatePlusThreeHours.getTimeInMillis();

        // parseIds turns the stored persons list into contact ids; with none there is nobody to
        // notify.
        ArrayList<Long> contactsList = ReservationDb.parseIds(
                rsvValues.getAsString(context.getString(R.string.tc_rsv_persons_list)));
        if( contactsList.size() == 0 ) return;

        for( long id: contactsList )
        {
            ContentValues userValues = ContactDao.getUserValues(id, context, db);

            // A contact whose record cannot be loaded is skipped rather than ending the whole
            // batch.
            if( userValues == null ) continue;

            String contactLabel = ContactDao.formatUserName(context, db, id, 2);
            String contactTel = userValues.getAsString(context.getString(R.string.tc_user_tel_no));

            // Numbers shorter than 4 characters after trimming are skipped: "123" is dropped,
            // while "12 34" (5 characters) is kept.
            if( contactTel.trim().length() < 4 ) continue;

            String contactMsg = "";

            // The template is chosen per contact from the action; an action other than 1 or 2
            // returns here, at the first contact with a usable phone, so nothing is sent.
            if( action == 1 ) {
                contactMsg += app.reservations.ui.ConfigDatabaseSetup.lookupConfigValue(
                        context, context.getString(R.string.appCfg_msgAutoConfirmOnRsvCreatedTemplate));
            } else
            if( action == 2 ) {

                contactMsg += app.reservations.ui.ConfigDatabaseSetup.lookupConfigValue(
                        context, context.getString(R.string.appCfg_msgAutoConfirmOnRsvCancelTemplate));

            } else {
                return;
            }

            contactMsg = contactMsg.replace(context.getString(R.string.smsPattern_date),
                    DateFormatter.formatDateTime(context, currentDatePlusThreeHours));

            contactMsg = contactMsg.replace(context.getString(R.string.smsPattern_duration),
                    DateFormatter.formatDurationText(
                            context,
                            rsvValues.getAsInteger(context.getString(R.string.tc_rsv_duration)).intValue()));

            // The name placeholders use formatUserName with modes 0 and 1, the label above uses
            // mode 2, and the employee placeholder uses the reservation's employee id with mode 2;
            // each replace swaps every occurrence.
            contactMsg = contactMsg.replace(context.getString(R.string.smsPattern_fname),
                    ContactDao.formatUserName(context, db, id, 0));

            contactMsg = contactMsg.replace(context.getString(R.string.smsPattern_name),
                    ContactDao.formatUserName(context, db, id, 1));

            contactMsg = contactMsg.replace(context.getString(R.string.smsPattern_employee),
                    EmployeeTable.getFormattedName(
                            context, db,
                            rsvValues.getAsLong(context.getString(R.string.tc_rsv_emp_id)).longValue(), 2));

            contactMsg = contactMsg.replace(context.getString(R.string.smsPattern_signature),
                    app.reservations.ui.ConfigDatabaseSetup.lookupConfigValue(
                            context, context.getString(R.string.app_cfg_param_sms_sign)));

            // i advances only once a message is complete, keeping the three lists the same length
            // and aligned by index.
            i++;
            contactLabels.add(i, contactLabel);
            contactTels.add(i, contactTel);
            contactSmsTxt.add(i, contactMsg);
        }

        if( i > -1 ) {

            // Availability is checked once more right before the intent is built.
            if( !sr.isSmsServiceAvailable(context) ) {
                return;
            }

            // One intent carries every recipient: the app name plus the aligned label, phone and
            // text lists, with action "RUN".
            Intent serviceIntent = new Intent();
            serviceIntent.setClassName("gmin.app.libsms", "gmin.app.libsms.CsLibSmsSrvc");
            serviceIntent.putExtra("an", context.getString(R.string.app_name));
            serviceIntent.putExtra("cn", contactLabels);
            serviceIntent.putExtra("tn", contactTels);
            serviceIntent.putExtra("ts", contactSmsTxt);

            serviceIntent.setAction("RUN");

            // Same API 26 split as in EmployeeSmsNotifier: plain start below it, foreground start
            // from it.
            if (android.os.Build.VERSION.SDK_INT < 26) {
                context.startService(serviceIntent);
            } else {
                ContextCompat.startForegroundService(context, serviceIntent);
            }
        }
    }

    /**
     * Uses the same gates as sendClientSms without the employee call, then gathers messages from
     * every matching reservation into one batch and one service start.
     */
    public static void sendSmsForDateRange(
            int year, int month, int day,
            int action,
            Context context, DatabaseHelper2 db, long employeeId)
    {
        if( !app.reservations.ui.LicenseChecker.isValid(context) ) return;

        String val = app.reservations.ui.ConfigDatabaseSetup.lookupConfigValue(context,
                context.getString(R.string.app_cfg_param_useGsm));

        if( !val.trim().equals("Y") ) {
            return;
        }

        SmsReminderSender sr = new SmsReminderSender();
        if( !sr.isSmsServiceAvailable(context) ) {
            return;
        }

        if( action == 1 ) {
            val = app.reservations.ui.ConfigDatabaseSetup.lookupConfigValue(context,
                    context.getString(R.string.appCfg_autoSmsOnRsvCreated));

            if( !val.trim().equals("1") ) {
                return;
            }
        }

        if( action == 2 ) {
            val = app.reservations.ui.ConfigDatabaseSetup.lookupConfigValue(context,
                    context.getString(R.string.appCfg_autoSmsOnRsvCancelled));

            if( !val.trim().equals("1") ) {
                return;
            }
        }

        int i = -1;
        ArrayList<String> contactLabels = new ArrayList<>();
        ArrayList<String> contactTels = new ArrayList<>();
        ArrayList<String> contactSmsTxt = new ArrayList<>();
        contactLabels.clear();
        contactTels.clear();
        contactSmsTxt.clear();
        // One calendar is reused for all reservations; seconds and the five date fields are set
        // again on each pass, so each pass reflects only its own reservation's date and time.
        Calendar currentDatePlusThreeHours = Calendar.getInstance();
        long t1;

        List<EmployeeRecord> rsvsForDate = ReservationDb.getByDate(
                context, db, year, month, day, employeeId);

        for( EmployeeRecord rsvRec: rsvsForDate ) {
            ContentValues rsvValues = rsvRec.getValues();

            currentDatePlusThreeHours.set(Calendar.SECOND, 0);
            currentDatePlusThreeHours.set(
                    rsvValues.getAsInteger(context.getString(R.string.tc_rsv_year)).intValue(),
                    rsvValues.getAsInteger(context.getString(R.string.tc_rsv_month)).intValue(),
                    rsvValues.getAsInteger(context.getString(R.string.tc_rsv_day)).intValue(),
                    rsvValues.getAsInteger(context.getString(R.string.tc_rsv_hour)).intValue(),
                    rsvValues.getAsInteger(context.getString(R.string.tc_rsv_minute)).intValue()
            );
            // Past reservations are skipped with continue, so later ones the same day can still be
            // messaged: at 12:00 a 09:00 booking is passed over and a 15:00 one is processed.
            if( currentDatePlusThreeHours.getTimeInMillis() < System.currentTimeMillis() ) {
                continue;
            }

            t1 = currentDatePlusThreeHours.getTimeInMillis();

            ArrayList<Long> contactsList = ReservationDb.parseIds(
                    rsvValues.getAsString(context.getString(R.string.tc_rsv_persons_list)));
            // A reservation without contacts only moves on to the next reservation.
            if( contactsList.size() == 0 ) {
                continue;
            }

            for( long id: contactsList )
            {
                ContentValues userValues = ContactDao.getUserValues(id, context, db);

                if( userValues == null ) {
                    continue;
                }

                String contactLabel = ContactDao.formatUserName(context, db, id, 2);
                String contactTel = userValues.getAsString(context.getString(R.string.tc_user_tel_no));

                // Same 4-character minimum as in sendClientSms.
                if( contactTel.trim().length() < 4 ) {
                    continue;
                }

                String contactMsg = "";

                if( action == 1 ) {
                    contactMsg += app.reservations.ui.ConfigDatabaseSetup.lookupConfigValue(
                            context, context.getString(R.string.appCfg_msgAutoConfirmOnRsvCreatedTemplate));
                } else
                if( action == 2 ) {

                    contactMsg += app.reservations.ui.ConfigDatabaseSetup.lookupConfigValue(
                            context, context.getString(R.string.appCfg_msgAutoConfirmOnRsvCancelTemplate));

                } else {
                    // An action other than 1 or 2 abandons the whole run, including messages
                    // already collected for earlier reservations.
                    return;
                }

                contactMsg = contactMsg.replace(context.getString(R.string.smsPattern_date),
                        DateFormatter.formatDateTime(context, currentDatePlusThreeHours));

                contactMsg = contactMsg.replace(context.getString(R.string.smsPattern_duration),
                        DateFormatter.formatDurationText(
                                context,
                                rsvValues.getAsInteger(context.getString(R.string.tc_rsv_duration)).intValue()));

                contactMsg = contactMsg.replace(context.getString(R.string.smsPattern_fname),
                        ContactDao.formatUserName(context, db, id, 0));

                contactMsg = contactMsg.replace(context.getString(R.string.smsPattern_name),
                        ContactDao.formatUserName(context, db, id, 1));

                // As in sendClientSms, the employee placeholder is filled from the reservation.
                contactMsg = contactMsg.replace(context.getString(R.string.smsPattern_employee),
                        EmployeeTable.getFormattedName(
                                context, db,
                                rsvValues.getAsLong(context.getString(R.string.tc_rsv_emp_id)).longValue(), 2));

                contactMsg = contactMsg.replace(context.getString(R.string.smsPattern_signature),
                        app.reservations.ui.ConfigDatabaseSetup.lookupConfigValue(
                                context, context.getString(R.string.app_cfg_param_sms_sign)));

                // Advancing i only here keeps the lists aligned across all reservations, so index
                // k always pairs one label, phone and text.
                i++;

                contactLabels.add(i, contactLabel);
                contactTels.add(i, contactTel);
                contactSmsTxt.add(i, contactMsg);
            }
        }

        // Nothing is sent when every reservation was past, had no contacts or had no usable
        // phones.
        if( i > -1 ) {

            if ( !sr.isSmsServiceAvailable(context) ) {
                return;
            }

            Intent serviceIntent = new Intent();
            serviceIntent.setClassName("gmin.app.libsms", "gmin.app.libsms.CsLibSmsSrvc");
            serviceIntent.putExtra("an", context.getString(R.string.app_name));
            serviceIntent.putExtra("cn", contactLabels);
            serviceIntent.putExtra("tn", contactTels);
            serviceIntent.putExtra("ts", contactSmsTxt);

            serviceIntent.setAction("RUN");

            if (android.os.Build.VERSION.SDK_INT < 26) {
                context.startService(serviceIntent);
            } else {
                ContextCompat.startForegroundService(context, serviceIntent);
            }

        }
    }
}
