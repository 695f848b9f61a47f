/*
 * Tests the persons message dialog with SMS and e-mail. Two persons are stored, one of them
 * without an e-mail address, together with two appointments, one listing both persons and one
 * listing only the first. The dialog is opened as a popup window. The test ticks select-all and
 * confirms, or taps a person row, then checks the SMS recorded by the SMS manager shadow, or the
 * e-mail chooser intent that was started.
 */
package app.reservations.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import gmin.app.reservations.hr3.free.RecordingSmsManagerShadow;
import gmin.app.reservations.hr3.free.R;
import widget.PersonCheckBox;

@RunWith(RobolectricTestRunner.class)
public class PersonsMessageDialogTest {

    @Test
    public void smsAndEmailGoToTheAppointmentsPersons() {
        // The activity is made visible, so the dialog's popup window has a window to attach to.
        Activity act = Robolectric.buildActivity(Activity.class).setup().visible().get();
        new ConfigDatabaseSetup(act).createDatabaseIfMissing("en");
        DatabaseHelper2 db = new DatabaseHelper2(act);
        long ann = person(act, db, "Ann", "+48111222333", "ann@example.com");
        long bob = person(act, db, "Bob", "600700800", "");
        // The persons list holds comma-separated person ids, in the order the SMS are expected to
        // go out.
        long both = reservation(act, db, ann + "," + bob);
        long annOnly = reservation(act, db, "" + ann);
        View anchor = act.getWindow().getDecorView();
        // The recorded list is static, so it is cleared to start from zero.
        RecordingSmsManagerShadow.sent.clear();

        // SMS to an appointment's persons: select all, OK
        PersonsMessageDialog.showPersonsDialog(act, db, null, 2, 4, both, null, 0, anchor);
        // The latest popup window is the dialog just shown. Its row at index 1 holds the
        // select-all check box as its first child.
        ViewGroup items = shadowOf(act.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.items_list_ll);
        ((PersonCheckBox) ((LinearLayout) items.getChildAt(1)).getChildAt(0)).setChecked(true);   // select-all row
        shadowOf(act.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ok_btn).performClick();
        // One SMS is sent per person, in persons-list order. Each recorded entry starts with the
        // phone number, followed by "|".
        assertEquals(2, RecordingSmsManagerShadow.sent.size());
        assertEquals(Arrays.asList("+48111222333", "600700800"), Arrays.asList(
                RecordingSmsManagerShadow.sent.get(0).split("\\|")[0],
                RecordingSmsManagerShadow.sent.get(1).split("\\|")[0]));

        // e-mail to the single person: tapping the row sends to that person's address
        PersonsMessageDialog.showPersonsDialog(act, db, null, 2, 3, annOnly, null, 0, anchor);
        items = shadowOf(act.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.items_list_ll);
        // With one person and the e-mail variant, tapping that person's row sends at once. The
        // started intent is a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        items.getChildAt(1).performClick();
        Intent chooser = shadowOf(act).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("ann@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    private static long person(Activity a, DatabaseHelper2 db, String name, String tel, String mail) {
        ContentValues v = new ContentValues();
        v.put(a.getString(R.string.tc_user_group_id), 0);
        v.put(a.getString(R.string.tc_user_name), name);
        v.put(a.getString(R.string.tc_user_surname), "Test");
        v.put(a.getString(R.string.tc_user_tel_no), tel);
        v.put(a.getString(R.string.tc_user_email), mail);
        v.put(a.getString(R.string.tc_user_note), "");
        // insert returns -1 on failure instead of throwing.
        return db.getWritableDatabase().insert(a.getString(R.string.db_tbl_user), null, v);
    }

    private static long reservation(Activity a, DatabaseHelper2 db, String persons) {
        ContentValues v = new ContentValues();
        // The array alternates resource id and value, and the loop below steps by two to put each
        // pair.
        int[] f = {R.string.tc_rsv_year, 2030, R.string.tc_rsv_month, 4, R.string.tc_rsv_day, 6, R.string.tc_rsv_hour, 10,
                R.string.tc_rsv_minute, 30, R.string.tc_rsv_duration, 45, R.string.tc_rsv_emp_id, 1, R.string.tc_rsv_grp_id, 1};
        for (int i = 0; i < f.length; i += 2) v.put(a.getString(f[i]), f[i + 1]);
        v.put(a.getString(R.string.tc_rsv_title), "Cut");
        v.put(a.getString(R.string.tc_rsv_note), "");
        v.put(a.getString(R.string.tc_rsv_persons_list), persons);
        return db.getWritableDatabase().insert(a.getString(R.string.db_tbl_reservation), null, v);
    }
}
