package gmin.app.reservations.hr3.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.DatabaseHelper2;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MassMessageActivity2Test.AllSmsShadow.class)
public class MassMessageActivity2Test {

    /** Keeps every text handed to SmsManager (Robolectric's own shadow keeps only the last). */
    @Implements(SmsManager.class)
    public static class AllSmsShadow extends ShadowSmsManager {
        public static final List<String> sent = new ArrayList<>();

        @Implementation
        protected void sendTextMessage(String to, String sc, String text, PendingIntent sentIntent, PendingIntent delivered) {
            sent.add(to + "|" + text);
        }

        @Implementation
        protected ArrayList<String> divideMessage(String text) {   // the real one asks the phone's SMS service
            return new ArrayList<>(Arrays.asList(text));
        }
    }

    @Test
    public void groupMessageGoesToEveryMemberOfTheCheckedGroup() {
        Context ctx = RuntimeEnvironment.getApplication();
        new ConfigDatabaseSetup(ctx).createDatabaseIfMissing("en");
        DatabaseHelper2 db = new DatabaseHelper2(ctx);
        long group = db.getReadableDatabase().compileStatement("SELECT MAX(_id) FROM " + ctx.getString(R.string.db_tbl_cugrp)).simpleQueryForLong();
        addCustomer(ctx, db, group, "Ann", "+48111222333");
        addCustomer(ctx, db, group, "Bob", " 600700800 ");
        addCustomer(ctx, db, group, "Cid", "12");          // too short: no recipient
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        AllSmsShadow.sent.clear();

        // the main menu's group message item
        MassMessageActivity2 act = Robolectric.buildActivity(MassMessageActivity2.class,
                new Intent(ctx, MassMessageActivity2.class).setAction(Intent.ACTION_PICK)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout rows = act.findViewById(R.id.cb_rows_ll);
        for (int i = 0; i < rows.getChildCount(); i++) {
            RecipientCheckBox cb = (RecipientCheckBox) ((LinearLayout) rows.getChildAt(i)).getChildAt(0);
            if (cb.getRecordId() == group) cb.setChecked(true);
        }
        assertEquals("2", ((TextView) act.findViewById(R.id.msgsnum_tv)).getText().toString());
        ((EditText) act.findViewById(R.id.msg_text)).setText("Closed on Monday ");
        act.findViewById(R.id.send_btn).performClick();

        assertEquals(Arrays.asList("+48111222333|Closed on Monday", "600700800|Closed on Monday"), AllSmsShadow.sent);
    }

    private static void addCustomer(Context ctx, DatabaseHelper2 db, long group, String name, String tel) {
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
