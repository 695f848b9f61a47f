/*
 * Robolectric tests of the customer list screen, run against the sample database that setUp
 * creates before each test. One test filters the list in pick mode and checks which id a tap hands
 * back. The other adds a customer through the form, lists it, then deletes it through the row menu
 * and the editor. Each child screen's result reaches the list only when the test passes it on with
 * receiveResult. userId reads the customer table directly, so the checks cover what was stored and
 * not just what is shown.
 */
package gmin.app.reservations.hr3.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.DatabaseHelper2;

@RunWith(RobolectricTestRunner.class)
public class CustomersActivityTest {
    Context ctx;
    DatabaseHelper2 db;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // The asserted row counts and phone numbers depend on the English sample data this call
        // writes.
        new ConfigDatabaseSetup(ctx).createDatabaseIfMissing("en");
        db = new DatabaseHelper2(ctx);
        // With Runnable::run as executor, each AsyncTask body runs at once on the calling thread,
        // so the editor is fully loaded before any assertion reads it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);   // the editor loads photos in an AsyncTask
    }

    /** Id of the customer whose column holds value, -1 if none. */
    long userId(int column, String value) {
        // column is a string resource id that is resolved to the real column name. The value is
        // bound as a parameter, and the cursor is closed by try-with-resources.
        try (Cursor c = db.getReadableDatabase().query(ctx.getString(R.string.db_tbl_user), new String[]{"_id"},
                ctx.getString(column) + " = ?", new String[]{value}, null, null, null)) {
            // Only the first match is used. -1 for no match lets the delete test assert that a
            // customer is gone.
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    /** The list row whose label starts with text, or null. */
    static View row(CustomersActivity list, String text) {
        LinearLayout rows = list.findViewById(R.id.customerRows_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Expects every row to be a LinearLayout with its label TextView as the second child;
            // any other row layout fails with ClassCastException.
            TextView label = (TextView) ((LinearLayout) rows.getChildAt(i)).getChildAt(1);
            // The row is returned rather than the label, so clicking it fires the row's own
            // handler.
            if (label.getText().toString().startsWith(text)) return rows.getChildAt(i);
        }
        return null;
    }

    @Test
    public void filterNarrowsTheListAndPickModeReturnsPid() {   // J17
        CustomersActivity list = Robolectric.buildActivity(CustomersActivity.class,
                new Intent(ctx, CustomersActivity.class).putExtra("ppm", true)).setup().get();
        LinearLayout rows = list.findViewById(R.id.customerRows_layout);
        // Seven customers in the sample data.
        assertEquals(7, rows.getChildCount());
        ((EditText) list.findViewById(R.id.cu_filter_input)).setText("+4360");
        // Setting the filter text rebuilds the rows at once; of the sample customers, only one
        // number matches "+4360".
        assertEquals(1, rows.getChildCount());
        TextView label = (TextView) ((LinearLayout) rows.getChildAt(0)).getChildAt(1);
        assertEquals("Peter Taylor  /  +43603603603", label.getText().toString());

        label.performClick();   // a tap on the name reaches the row
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // In pick mode the result carries the stored _id of the tapped customer under "pid".
        assertEquals(userId(R.string.tc_user_tel_no, "+43603603603"), shadowOf(list).getResultIntent().getLongExtra("pid", -1));
        assertTrue(list.isFinishing());
    }

    @Test
    public void customerSavedInTheFormIsListedAndDeleteRemovesIt() {   // J18
        CustomersActivity list = Robolectric.buildActivity(CustomersActivity.class,
                new Intent(ctx, CustomersActivity.class)).setup().visible().get();
        list.findViewById(R.id.add_new_btn).performClick();
        // The popped request's intent both starts the form and serves as the key when the form's
        // result is handed back.
        IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        CreateUserActivity form = Robolectric.buildActivity(CreateUserActivity.class, add.intent).setup().get();
        ((EditText) form.findViewById(R.id.first_name)).setText("Novak");
        ((EditText) form.findViewById(R.id.name)).setText("Ana");
        ((EditText) form.findViewById(R.id.tel_no)).setText("555123");
        form.findViewById(R.id.ok_btn).performClick();
        long id = userId(R.string.tc_user_surname, "Novak");
        assertTrue(id > 0);
        assertEquals(id, shadowOf(form).getResultIntent().getLongExtra("user_db_id", -1));
        // The list adds the new row only after it receives the form's result.
        shadowOf(list).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        View novak = row(list, "Novak Ana  /  555123");
        assertNotNull(novak);

        novak.performClick();   // row menu -> edit; removing from an appointment is not offered here
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, menu.findViewById(R.id.delete_btn_ll).getVisibility());
        menu.findViewById(R.id.edit_btn).performClick();
        IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        form = Robolectric.buildActivity(CreateUserActivity.class, edit.intent).setup().visible().get();
        assertEquals("Ana", ((EditText) form.findViewById(R.id.name)).getText().toString());
        form.findViewById(R.id.delete_btn).performClick();
        // OK in the confirmation dialog; idling the main looper then runs the posted work, so the
        // row is deleted before the table is checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, userId(R.string.tc_user_surname, "Novak"));
        // Passing the editor's result back makes the list drop the deleted row.
        shadowOf(list).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertNull(row(list, "Novak"));
    }
}
