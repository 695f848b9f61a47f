/*
 * Tests the service selection screen together with the service editor it starts. runEditor clicks
 * a view on the select screen, builds ServiceEditAct from the intent that was started for result,
 * fills in or deletes the service, and then passes RESULT_OK back so the select screen refreshes.
 * row finds a listed service by its name text. The tests add, check, rename and delete services
 * and read the "svi" string the OK button returns.
 */
package gmin.app.reservations.hr3.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import app.reservations.ui.ConfigDatabaseSetup;

@RunWith(RobolectricTestRunner.class)
public class ServiceSelectActTest {

    /**
     * Built fresh in setUp for each test, with an empty "svi" extra.
     */
    ServiceSelectAct select;

    @Before
    public void setUp() {
        new ConfigDatabaseSetup(RuntimeEnvironment.getApplication()).createDatabaseIfMissing("en");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ServiceSelectAct.class).putExtra("svi", "");
        select = Robolectric.buildActivity(ServiceSelectAct.class, in).setup().get();
    }

    /** Runs the editor the select screen starts, lets it act, and hands its result back. */
    private long runEditor(View opener, String name, String minutes, String price, boolean delete) {
        opener.performClick();
        // Takes the editor request the click just started for result; its intent also builds the
        // editor.
        IntentForResult req = shadowOf(select).getNextStartedActivityForResult();
        ServiceEditAct edit = Robolectric.buildActivity(ServiceEditAct.class, req.intent).setup().get();
        if (delete) {
            edit.findViewById(R.id.delete_btn).performClick();
            // Deleting asks for confirmation in a dialog; its OK is clicked and the looper idled
            // so the posted work runs.
            ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } else {
            ((EditText) edit.findViewById(R.id.name_edit)).setText(name);
            ((EditText) edit.findViewById(R.id.srvc_dur_edit)).setText(minutes);
            ((EditText) edit.findViewById(R.id.srvc_price_edit)).setText(price);
            edit.findViewById(R.id.ok_btn).performClick();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The data intent handed back is null, so the select screen has only the request code and
        // RESULT_OK to go on.
        shadowOf(select).receiveResult(req.intent, Activity.RESULT_OK, null);
        // Returns the request's "id" extra, or -2 if it is absent; for the add button the first
        // test expects -1.
        return req.intent.getLongExtra("id", -2);
    }

    /** The row view (checkbox + texts) whose name is the given one, or null. */
    private ViewGroup row(String name) {
        ViewGroup rows = select.findViewById(R.id.text_rows_ll);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each row is expected to hold the checkbox at child 0 and a group of texts at child 1
            // whose first child is the name; tests open the editor by clicking child 1.
            ViewGroup texts = (ViewGroup) ((ViewGroup) rows.getChildAt(i)).getChildAt(1);
            if (((TextView) texts.getChildAt(0)).getText().toString().equals(name))
                return (ViewGroup) rows.getChildAt(i);
        }
        // Null lets tests assert that a row is gone.
        return null;
    }

    @Test
    public void addedServiceIsListedAndItsSelectionIsReturned() {   // J13
        // The price is typed with a decimal comma, "12,5".
        assertEquals(-1L, runEditor(select.findViewById(R.id.add_btn), "Beard trim", "45", "12,5", false));
        ViewGroup row = row("Beard trim");
        ((CheckBox) row.getChildAt(0)).setChecked(true);
        // Checking the row puts its 45 minutes into the summed time.
        assertEquals("45 min", ((TextView) select.findViewById(R.id.sum_time_tv)).getText().toString().trim());

        select.findViewById(R.id.ok_btn).performClick();
        String svi = shadowOf(select).getResultIntent().getStringExtra("svi");
        // Only the part from the first ':' is compared, ":1:12.5", where the typed comma comes
        // back as a point.
        assertEquals(":1:12.5", svi.substring(svi.indexOf(':')));
    }

    @Test
    public void uncheckedServiceStaysUncheckedAfterItsRowIsEdited() {   // J13
        runEditor(select.findViewById(R.id.add_btn), "Wash", "15", "5", false);
        ((CheckBox) row("Wash").getChildAt(0)).setChecked(true);
        ((CheckBox) row("Wash").getChildAt(0)).setChecked(false);
        // Edited after being checked and then unchecked; the rebuilt row must not come back
        // checked.
        runEditor(row("Wash").getChildAt(1), "Wash and dry", "20", "7", false);
        assertFalse(((CheckBox) row("Wash and dry").getChildAt(0)).isChecked());
        select.findViewById(R.id.ok_btn).performClick();
        // With no box checked the returned "svi" is empty.
        assertEquals("", shadowOf(select).getResultIntent().getStringExtra("svi"));
    }

    @Test
    public void serviceIsRenamedThenDeletedFromItsRow() {   // J13
        runEditor(select.findViewById(R.id.add_btn), "Wash", "15", "5", false);
        // The id from the edit request identifies the row, so its deletion can be checked in the
        // database later.
        long id = runEditor(row("Wash").getChildAt(1), "Wash and dry", "20", "7", false);
        assertNull(row("Wash"));
        runEditor(row("Wash and dry").getChildAt(1), null, null, null, true);
        assertNull(row("Wash and dry"));
        // After the delete, ServiceDb.getValuesById finds no values for that id.
        assertEquals(0, app.reservations.ui.ServiceDb.getValuesById(id, select, new app.reservations.ui.DatabaseHelper2(select)).size());
    }
}
