/*
 * Works out purchase and subscription expiry from start timestamps kept in the app's private
 * SharedPreferences under fixed keys. Each key maps to a validity length in days, and an expiry is
 * the start plus that length in milliseconds. The static checks take the latest expiry across a
 * group of keys and compare it with the clock. formatExpiry and isExpired do the same for a single
 * key and a timestamp given by the caller.
 */
package app.reservations.ui;

import android.content.Context;
import android.content.SharedPreferences;

import gmin.app.reservations.hr3.free.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TrialPeriods {
    /**
     * These key strings are also the SharedPreferences names that the static checks read.
     */
    private static String adb100Key = "adb.100";
    private static String adb180Key = "adb.180";
    private static String webcal30Key = "webcal.30";
    private static String webcal100Key = "webcal.100";
    private static String webcal180Key = "webcal.180";
    private static String ntbcp180Key = "ntbcp.180";
    private static String webcal360Key = "webcal.360";

    public static String getAdb100Key() {
        return adb100Key;
    }

    public static String getAdb180Key() {
        return adb180Key;
    }

    public static String getWebcal100Key() {
        return webcal100Key;
    }

    public static String getWebcal180Key() {
        return webcal180Key;
    }

    public static String getWebcal30Key() {
        return webcal30Key;
    }

    public static String getWebcal360Key() {
        return webcal360Key;
    }


    /**
     * Returns the formatted expiry date for a key and start timestamp, or "" when the key is null
     * or empty or the expiry has passed. For "adb.100" with a start one day ago, the expiry is
     * start + 101 days = start + 8,726,400,000 ms, about 100 days ahead. A key matching none of
     * the known ones adds nothing, so the raw timestamp is used.
     */
    public static String formatExpiry(Context con, String key, long timestamp) {
        if (key == null || key.isEmpty()) {
            return "";
        }

        if (key.equals(ntbcp180Key)) {
            // 183 days is 183 × 86,400,000 = 15,811,200,000 ms.
            timestamp += 183l * 24l * 60l * 60l * 1000l;
        }

        if (key.equals(adb100Key)) {
            timestamp += 101l * 24l * 60l * 60l * 1000l;
        } else if (key.equals(adb180Key)) {
            timestamp += 183l * 24l * 60l * 60l * 1000l;
        }

        // The chains are separate, but a key equals at most one string, so at most one addition
        // takes effect.
        if (key.equals(webcal30Key)) {
            timestamp += 32l * 24l * 60l * 60l * 1000l;
        } else if (key.equals(webcal100Key)) {
            timestamp += 100l * 24l * 60l * 60l * 1000l;
        } else if (key.equals(webcal180Key)) {
            timestamp += 183l * 24l * 60l * 60l * 1000l;
        } else if (key.equals(webcal360Key)) {
            timestamp += 366l * 24l * 60l * 60l * 1000l;
        }

        if (timestamp < System.currentTimeMillis()) {
            return "";
        }

        Calendar purchaseExprDate = Calendar.getInstance();
        purchaseExprDate.setTimeInMillis(timestamp);
        return DateFormatter.formatDateTime(con, purchaseExprDate);
    }

    /**
     * Returns true while either stored purchase is within its window: 100 days after the adb.100
     * start or 183 days after the adb.180 start. Once both windows have passed, it returns true
     * only if the value stored under the resource key is below 1, with 0 used when that key was
     * never set. A missing start key reads as 0, so its expiry falls in early 1970 and counts as
     * past.
     */
    public static boolean hasFreeAccess(Context con) {
        SharedPreferences sp = con.getSharedPreferences(con.getPackageName(),
                con.MODE_PRIVATE);
        long adFlag = sp.getLong(con.getString(R.string.FCMRC_CMTX_7013), 0L);
        long alarmInitialValue = 0l;
        // Keeps the larger of the running value and this candidate expiry, so after both steps it
        // holds the latest expiry.
        alarmInitialValue = (
                alarmInitialValue < (sp.getLong(adb100Key, 0l)
                        + 100l * 24l * 60l * 60l * 1000l) ?
                        (sp.getLong(adb100Key, 0l) +
                                100l * 24l * 60l * 60l * 1000l) : alarmInitialValue
        );
        alarmInitialValue = (
                alarmInitialValue < (sp.getLong(adb180Key, 0l) + 183l * 24l * 60l * 60l * 1000l) ?
                        (sp.getLong(adb180Key, 0l) +
                                183l * 24l * 60l * 60l * 1000l) : alarmInitialValue
        );

        long nowMillis = System.currentTimeMillis();
        if (alarmInitialValue < nowMillis) {
            return adFlag < 1;
        }
        return true;
    }


    /**
     * Uses the same latest-expiry rule, with 101 days for adb.100 and 183 for adb.180, and returns
     * true when that expiry is now or later. For example, adb.180 set 200 days ago and adb.100 set
     * 10 days ago give a latest expiry 91 days ahead, so the result is true.
     */
    public static boolean isPurchaseValid(Context con) {
        SharedPreferences sp = con.getSharedPreferences(con.getPackageName(),
                con.MODE_PRIVATE);
        long purchaseAlarmInitialValue = 0l;
        purchaseAlarmInitialValue = (
                purchaseAlarmInitialValue < (sp.getLong(adb100Key, 0l)
                        + 101l * 24l * 60l * 60l * 1000l) ?
                        (sp.getLong(adb100Key, 0l) +
                                101l * 24l * 60l * 60l * 1000l) : purchaseAlarmInitialValue
        );
        purchaseAlarmInitialValue = (
                purchaseAlarmInitialValue < (sp.getLong(adb180Key, 0l) + 183l * 24l * 60l * 60l * 1000l) ?
                        (sp.getLong(adb180Key, 0l) +
                                183l * 24l * 60l * 60l * 1000l) : purchaseAlarmInitialValue
        );

        long nowMillis = System.currentTimeMillis();
        if (purchaseAlarmInitialValue >= nowMillis) {
            return true;
        }
        return false;
    }

    /**
     * Takes the latest expiry across the four webcal keys, with lengths of 32, 100, 183 and 366
     * days. A single key still within its window is enough to return true.
     */
    public static boolean isSubscriptionValid(Context con) {
        SharedPreferences sp = con.getSharedPreferences(con.getPackageName(),
                con.MODE_PRIVATE);
        long webcalAlarmInitialValue = 0l;
        webcalAlarmInitialValue = (
                webcalAlarmInitialValue < (sp.getLong(webcal30Key, 0l)
                        + 32l * 24l * 60l * 60l * 1000l) ?
                        (sp.getLong(webcal30Key, 0l) +
                                32l * 24l * 60l * 60l * 1000l) : webcalAlarmInitialValue
        );
        webcalAlarmInitialValue = (
                webcalAlarmInitialValue < (sp.getLong(webcal100Key, 0l)
                        + 100l * 24l * 60l * 60l * 1000l) ?
                        (sp.getLong(webcal100Key, 0l) +
                                100l * 24l * 60l * 60l * 1000l) : webcalAlarmInitialValue
        );
        webcalAlarmInitialValue = (
                webcalAlarmInitialValue < (sp.getLong(webcal180Key, 0l)
                        + 183l * 24l * 60l * 60l * 1000l) ?
                        (sp.getLong(webcal180Key, 0l) +
                                183l * 24l * 60l * 60l * 1000l) : webcalAlarmInitialValue
        );
        webcalAlarmInitialValue = (
                webcalAlarmInitialValue < (sp.getLong(webcal360Key, 0l)
                        + 366l * 24l * 60l * 60l * 1000l) ?
                        (sp.getLong(webcal360Key, 0l) +
                                366l * 24l * 60l * 60l * 1000l) : webcalAlarmInitialValue
        );

        long nowMillis = System.currentTimeMillis();
        if (webcalAlarmInitialValue >= nowMillis) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same arithmetic as formatExpiry but returns a boolean. It returns true for a null
     * or empty key or when the expiry is before now, and false otherwise. An unknown key adds no
     * days, so its raw timestamp is compared directly.
     */
    public boolean isExpired(String key, long timestamp) {
        if (key == null || key.isEmpty()) {
            return true;
        }

        if (key.equals(ntbcp180Key)) {
            timestamp += (long) 183l * 24l * 60l * 60l * 1000;
        }

        if (key.equals(adb100Key)) {
            timestamp += 101l * 24l * 60l * 60l * 1000l;
        } else if (key.equals(adb180Key)) {
            timestamp += 183l * 24l * 60l * 60l * 1000l;
        }

        if (key.equals(webcal30Key)) {
            timestamp += (long) 32l * 24l * 60l * 60l * 1000l;
        } else if (key.equals(webcal100Key)) {
            timestamp += (long) 100l * 24l * 60l * 60l * 1000l;
        } else if (key.equals(webcal180Key)) {
            timestamp += (long) 183l * 24l * 60l * 60l * 1000l;
        } else if (key.equals(webcal360Key)) {
            timestamp += (long) 366l * 24l * 60l * 60l * 1000l;
        }

        if (timestamp < System.currentTimeMillis()) {
            return true;
        }

        return false;
    }

    /**
     * Returns the six adb and webcal keys in a fixed order; ntbcp.180 is not among them.
     */
    public List<String> getAllKeys() {
        List<String> allKeys = new ArrayList<String>();
        allKeys.add(getAdb100Key());
        allKeys.add(getAdb180Key());
        allKeys.add(getWebcal30Key());
        allKeys.add(getWebcal100Key());
        allKeys.add(getWebcal180Key());
        allKeys.add(getWebcal360Key());
        return allKeys;
    }
}
