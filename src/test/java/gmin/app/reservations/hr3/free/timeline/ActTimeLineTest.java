/*
 * Runs the timeline's add-note flow for the customer with the lowest id. The timeline is opened
 * with that id in the "pi" extra, and its add button starts the entry editor for a result. The
 * editor is filled in and confirmed, and its result is passed back. A second editor is cancelled
 * to check that it just finishes, and then a tap on the new row's header must show its note. The
 * local row helper lays the list out before every search, so rows rebound after a tap are found.
 */
package gmin.app.reservations.hr3.free.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.DatabaseHelper2;
import gmin.app.reservations.hr3.free.R;

@RunWith(RobolectricTestRunner.class)
public class ActTimeLineTest {

    @Test
    public void noteAddedToACustomersTimelineShowsThere() {
        Context ctx = RuntimeEnvironment.getApplication();
        new ConfigDatabaseSetup(ctx).createDatabaseIfMissing("en");
        // MIN(_id) picks the lowest customer id, so the seeded user table has to hold at least one
        // customer.
        long customer = new DatabaseHelper2(ctx).getReadableDatabase().compileStatement(
                "SELECT MIN(_id) FROM " + ctx.getString(R.string.db_tbl_user)).simpleQueryForLong();

        // the customer list's timeline button
        ActTimeLine timeline = Robolectric.buildActivity(ActTimeLine.class,
                new Intent(ctx, ActTimeLine.class).putExtra("pi", Long.valueOf(customer))).setup().get();
        timeline.findViewById(R.id.add_new_btn).performClick();
        // The add request is captured so its intent can build the editor and its result can be
        // routed back.
        ShadowActivity.IntentForResult add = shadowOf(timeline).getNextStartedActivityForResult();

        ActTimeLineEntryEdit edit = Robolectric.buildActivity(ActTimeLineEntryEdit.class, add.intent).setup().get();
        ((EditText) edit.findViewById(R.id.title_et)).setText("Allergy");
        ((EditText) edit.findViewById(R.id.note_et)).setText("No latex gloves");
        edit.findViewById(R.id.ok_btn).performClick();
        ShadowActivity shadowEdit = shadowOf(edit);
        // Passes the editor's result code and data to the timeline as its activity result.
        shadowOf(timeline).receiveResult(add.intent, shadowEdit.getResultCode(), shadowEdit.getResultIntent());
        // Idling lets the timeline apply the result and rebind its list before rows are searched.
        shadowOf(Looper.getMainLooper()).idle();

        // the editor's cancel button closes it without a new row
        timeline.findViewById(R.id.add_new_btn).performClick();
        ActTimeLineEntryEdit cancelled = Robolectric.buildActivity(ActTimeLineEntryEdit.class,
                shadowOf(timeline).getNextStartedActivityForResult().intent).setup().get();
        cancelled.findViewById(R.id.cancel_btn).performClick();
        // Cancel must finish the editor; no result is passed back, so the timeline keeps only the
        // one new entry.
        assertTrue(cancelled.isFinishing());

        View row = row(timeline, "Allergy");
        row.findViewById(R.id.row_hdr_ll).performClick();   // a tap shows the note
        shadowOf(Looper.getMainLooper()).idle();
        // The row is looked up again because the tap rebinds the list, so the earlier view may no
        // longer show the current state.
        row = row(timeline, "Allergy");
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_descr_container_ll).getVisibility());
        assertEquals("No latex gloves", ((TextView) row.findViewById(R.id.item_descr_tv)).getText().toString());
    }

    /** The timeline row with the given title (fails when there is none). */
    private static View row(Activity act, String title) {
        RecyclerView rv = act.findViewById(R.id.rows_recycler_view);
        // The list is measured and laid out on every call, so rows bound after a data change or a
        // tap are there to scan.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(R.id.item_name_tv);
            if (title.equals(name.getText().toString())) return rv.getChildAt(i);
        }
        // Throwing instead of returning null makes a missing row fail the test with the title in
        // the message.
        throw new AssertionError("no row " + title);
    }
}
