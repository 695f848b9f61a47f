package gmin.app.reservations.hr3.free;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps every text handed to SmsManager (Robolectric's own shadow keeps only the last). Set for all
 * tests in robolectric.properties: SmsManager's default instance is made once per run.
 */
@Implements(SmsManager.class)
public class RecordingSmsManagerShadow extends ShadowSmsManager {
    public static final List<String> sent = new ArrayList<>();

    @Implementation
    protected void sendTextMessage(String to, String sc, String text, PendingIntent sentIntent, PendingIntent delivered) {
        sent.add(to + "|" + text);
        super.sendTextMessage(to, sc, text, sentIntent, delivered);
    }

    @Implementation
    protected ArrayList<String> divideMessage(String text) {   // the real one asks the phone's SMS service
        return new ArrayList<>(Arrays.asList(text));
    }
}
