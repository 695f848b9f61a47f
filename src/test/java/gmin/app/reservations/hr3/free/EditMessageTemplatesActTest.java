/*
 * Checks that a simple template saved in the template editor becomes the starting text of the
 * group message screen. The two screens share nothing but the sample database, so the text travels
 * only through storage.
 */
package gmin.app.reservations.hr3.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.reservations.ui.ConfigDatabaseSetup;

@RunWith(RobolectricTestRunner.class)
public class EditMessageTemplatesActTest {

    @Test
    public void savedSimpleTemplateIsTheGroupMessagesText() {
        Context ctx = RuntimeEnvironment.getApplication();
        new ConfigDatabaseSetup(ctx).createDatabaseIfMissing("en");

        // the settings screen opens the simple template ("md" 0)
        EditMessageTemplatesAct edit = Robolectric.buildActivity(EditMessageTemplatesAct.class,
                new Intent(ctx, EditMessageTemplatesAct.class).putExtra("md", 0)).setup().get();
        ((EditText) edit.findViewById(R.id.sms_text)).setText("Open on Sunday [name]!  ");
        edit.findViewById(R.id.ok_btn).performClick();
        // OK both stores the template and closes the editor with RESULT_OK.
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        MassMessageActivity2 msg = Robolectric.buildActivity(MassMessageActivity2.class,
                new Intent(ctx, MassMessageActivity2.class).setAction(Intent.ACTION_PICK)).setup().get();
        // The "[name]" placeholder is removed and the trailing spaces are trimmed: "Open on Sunday
        // [name]!  " becomes "Open on Sunday !  " and then "Open on Sunday !".
        assertEquals("Open on Sunday !", ((EditText) msg.findViewById(R.id.msg_text)).getText().toString());
    }
}
