package app.reservations.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import java.util.ArrayList;

/**
 * Licence state and the phone's telephony.
 * Licence: there is no licence service to ask, so isValid, hasLicense and isTrial always refuse.
 * Telephony, one name per operation: hasCallCapability (can place calls), hasSmsCapability
 * (can send SMS), sendSms (sends to one number or a comma-separated list through SmsManager,
 * reporting each part with an "SMS_SENT" broadcast), dial (opens the dialer with the number).
 */
public class LicenseChecker {

    public static boolean isValid(Context context) {
        return false;
    }

    public static boolean hasLicense(Context context) {
        return false;
    }

    public static boolean isTrial(Context context) {
        return false;
    }

    public static boolean hasCallCapability(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean hasSmsCapability(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static void sendSms(Context context, String phoneNumbers, String message) {
        SmsManager smsManager = SmsManager.getDefault();
        PendingIntent sent = PendingIntent.getBroadcast(context, 0,
                new Intent("SMS_SENT").setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        ArrayList<String> parts = new ArrayList<>();
        parts.add(message);
        if (SmsMessage.calculateLength(message, false)[0] > 1)
            parts = smsManager.divideMessage(message);
        for (String number : phoneNumbers.split(",")) {
            if (number.trim().isEmpty())
                continue;
            if (parts.size() > 1) {
                ArrayList<PendingIntent> sentIntents = new ArrayList<>();
                for (int i = 0; i < parts.size(); i++)
                    sentIntents.add(sent);
                smsManager.sendMultipartTextMessage(number.trim(), null, parts, sentIntents, null);
            } else {
                smsManager.sendTextMessage(number.trim(), null, message, sent, null);
            }
        }
    }

    public static void dial(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber.trim(), null));
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
