/*
 * Tests the group message screen end to end. sendToGroup adds customers with the given numbers to
 * the newest group, ticks that group and sends. The recorded messages then show which numbers got
 * through, each entry as "number|text". Each call starts from a fresh sample database and clears
 * the recorder before sending.
 */
package gmin.app.reservations.hr3.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.DatabaseHelper2;

@RunWith(RobolectricTestRunner.class)
public class MassMessageActivity2Test {

    @Test
    public void groupMessageGoesToEveryMemberOfTheCheckedGroup() {
        // "12" is too short: no recipient
        assertEquals(Arrays.asList("+48111222333|Closed on Monday", "600700800|Closed on Monday"),
                sendToGroup("Closed on Monday ", "2", "+48111222333", " 600700800 ", "12"));
    }

    @Test
    public void aLoneFourDigitNumberIsSentToo() {
        // Four digits are accepted, though two are not.
        assertEquals(Arrays.asList("1234|Hi"), sendToGroup("Hi", "1", "1234"));
    }

    /** Adds customers with these numbers to a group, ticks the group in the group message screen and sends. */
    private static java.util.List<String> sendToGroup(String text, String shownCount, String... tels) {
        Context ctx = RuntimeEnvironment.getApplication();
        new ConfigDatabaseSetup(ctx).createDatabaseIfMissing("en");
        DatabaseHelper2 db = new DatabaseHelper2(ctx);
        // MAX(_id) picks the most recently created group.
        long group = db.getReadableDatabase().compileStatement("SELECT MAX(_id) FROM " + ctx.getString(R.string.db_tbl_cugrp)).simpleQueryForLong();
        for (String tel : tels) addCustomer(ctx, db, group, "Ann", tel);
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // The recorder's list is static and outlives a single test, so it is emptied before each
        // send.
        RecordingSmsManagerShadow.sent.clear();

        // the main menu's group message item
        MassMessageActivity2 act = Robolectric.buildActivity(MassMessageActivity2.class,
                new Intent(ctx, MassMessageActivity2.class).setAction(Intent.ACTION_PICK)).setup().get();
        // Lets the screen finish its posted loading before the group rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout rows = act.findViewById(R.id.cb_rows_ll);
        for (int i = 0; i < rows.getChildCount(); i++) {
            RecipientCheckBox cb = (RecipientCheckBox) ((LinearLayout) rows.getChildAt(i)).getChildAt(0);
            // Only the row whose record id is the test group gets ticked.
            if (cb.getRecordId() == group) cb.setChecked(true);
        }
        // The counter shows how many recipients the ticked groups will reach, counting only
        // numbers that can be sent to.
        assertEquals(shownCount, ((TextView) act.findViewById(R.id.msgsnum_tv)).getText().toString());
        ((EditText) act.findViewById(R.id.msg_text)).setText(text);
        act.findViewById(R.id.send_btn).performClick();
        // Returns the recorder's live list, not a copy.
        return RecordingSmsManagerShadow.sent;
    }

    private static void addCustomer(Context ctx, DatabaseHelper2 db, long group, String name, String tel) {
        // Each customer is a bare row in the chosen group, with the surname "Test" and an empty
        // email and note.
        ContentValues v = new ContentValues();
        v.put(ctx.getString(R.string.tc_user_group_id), group);
        v.put(ctx.getString(R.string.tc_user_name), name);
        v.put(ctx.getString(R.string.tc_user_surname), "Test");
        v.put(ctx.getString(R.string.tc_user_tel_no), tel);
        v.put(ctx.getString(R.string.tc_user_email), "");
        v.put(ctx.getString(R.string.tc_user_note), "");
        db.getWritableDatabase().insert(ctx.getString(R.string.db_tbl_user), null, v);
    }
}
