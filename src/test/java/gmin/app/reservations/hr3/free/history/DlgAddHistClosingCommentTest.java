/*
 * Follows a closing comment from the dialog that saves it to the two history screens that show it,
 * then checks the history log's search by employee name. The first test inserts a history row
 * directly and saves a comment for it through DlgAddHistClosingComment. It then opens the task
 * list menu, the history timeline and the log that the timeline starts, checking the comment and
 * date on each, and deletes the row through the log. The row helper lays out the RecyclerView so
 * its children exist and finds one by its title text.
 */
package gmin.app.reservations.hr3.free.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.DateFormatter;
import app.reservations.ui.HistoryTable2;
import gmin.app.reservations.hr3.free.R;
import gmin.app.reservations.hr3.free.tdl.ToDoTasksActivity;
import gmin.app.reservations.hr3.free.tdl.ToDoTasksActivityTest;
import gmin.app.reservations.hr3.free.timeline_rsv.ActTimeLineRsv;

@RunWith(RobolectricTestRunner.class)
public class DlgAddHistClosingCommentTest {

    @Test
    public void closingCommentSavedShowsInTheHistory() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        new ConfigDatabaseSetup(ctx).createDatabaseIfMissing("en");
        // the history row the task list writes for a plain task ticked done
        ContentValues done = new ContentValues();
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, -3);   // done three days after it was due
        // Completed now, with a due time three days earlier, so the completion date and the due
        // date differ in the log.
        done.put(ctx.getString(R.string.tc_hist_complete_ts), System.currentTimeMillis());
        done.put(ctx.getString(R.string.tc_hist_td_due_ts), due.getTimeInMillis());
        done.put(ctx.getString(R.string.tc_hist_title), "Fix the door");
        // Keeps the new row's id: the dialog opens on it, and the last assertion looks it up.
        long historyId = HistoryTable2.insert(done, ctx, new DatabaseHelper2(ctx));

        // the comment dialog, as the task list opens it
        DlgAddHistClosingComment dlg = Robolectric.buildActivity(DlgAddHistClosingComment.class,
                new Intent(ctx, DlgAddHistClosingComment.class).putExtra("id", historyId).putExtra("md", 1)).setup().get();
        ((EditText) dlg.findViewById(R.id.comment_et)).setText("hinge replaced");
        // OK saves the comment and sets RESULT_OK.
        dlg.findViewById(R.id.ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dlg).getResultCode());

        // task list menu -> history: the history timeline
        ToDoTasksActivity list = ToDoTasksActivityTest.openList(ctx).get();
        list.findViewById(R.id.menu_btn).performClick();
        // The menu is the latest popup window the application shadow recorded after the menu
        // button was clicked.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.act_opt_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult history = shadowOf(list).getNextStartedActivityForResult();
        // The history entry must have started ActTimeLineRsv for result.
        assertEquals(ActTimeLineRsv.class.getName(), history.intent.getComponent().getClassName());
        ActTimeLineRsv timeline = Robolectric.buildActivity(ActTimeLineRsv.class, history.intent).setup().get();
        // Clicking the row header opens the row's detail; after idling, the row is looked up again
        // before its comment text is read.
        row(timeline, R.id.row_title_tv, "Fix the door").findViewById(R.id.row_hdr_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hinge replaced", text(row(timeline, R.id.row_title_tv, "Fix the door"), R.id.row2_closing_comment_tv));

        // and the history log it opens
        timeline.findViewById(R.id.add_new_btn).performClick();
        // The timeline's add_new_btn starts the history log activity, which is built from the
        // captured intent.
        Intent logIntent = shadowOf(timeline).getNextStartedActivityForResult().intent;
        ActHistoryLog log = Robolectric.buildActivity(ActHistoryLog.class, logIntent).setup().get();
        View logRow = row(log, R.id.row_title_tv, "Fix the door");
        assertEquals("hinge replaced", text(logRow, R.id.row2_closing_comment_tv));
        // listed at the date its period filter and the timeline go by
        assertEquals(DateFormatter.formatDayMonthYear(ctx, due), text(logRow, R.id.row_date_tv));

        // the log deletes the selected rows after confirmation
        logRow.findViewById(R.id.row_cb).performClick();
        // Ticking a row's checkbox must make the top-right delete button clickable.
        assertTrue(log.findViewById(R.id.top_right_btn).isClickable());
        log.findViewById(R.id.top_right_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // HistoryTable2.getValuesById returns null once the confirmed delete has removed the row.
        assertNull(HistoryTable2.getValuesById(historyId, ctx, new DatabaseHelper2(ctx)));
    }

    @Test
    public void historyLogFindsAReservationByItsEmployeesName() {
        Context ctx = RuntimeEnvironment.getApplication();
        new ConfigDatabaseSetup(ctx).createDatabaseIfMissing("en");
        DatabaseHelper2 db = new DatabaseHelper2(ctx);
        // Finds the id of the employee labelled 'Anna' in the seeded database; simpleQueryForLong
        // throws SQLiteDoneException when no row matches.
        long anna = db.getReadableDatabase().compileStatement("SELECT _id FROM " + ctx.getString(R.string.tbl_employee)
                + " WHERE " + ctx.getString(R.string.tc_emp_label) + " = 'Anna'").simpleQueryForLong();
        // the history row the task list writes for a reservation ticked done (employee = its id)
        ContentValues done = new ContentValues();
        done.put(ctx.getString(R.string.tc_hist_complete_ts), System.currentTimeMillis());
        done.put(ctx.getString(R.string.tc_hist_rsv_from_ts), System.currentTimeMillis());
        done.put(ctx.getString(R.string.tc_hist_title), "Haircut");
        // The employee column holds the employee's id, while the search below types the name.
        done.put(ctx.getString(R.string.tc_hist_rsv_employee_text), anna);
        HistoryTable2.insert(done, ctx, db);

        ActHistoryLog log = Robolectric.buildActivity(ActHistoryLog.class,
                new Intent(ctx, ActHistoryLog.class).putExtra("md", 3)).setup().get();
        ((EditText) log.findViewById(R.id.search_etv)).setText("Anna");
        // row throws an AssertionError when no row has this title, so this call is the test's
        // assertion.
        row(log, R.id.row_title_tv, "Haircut");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Measures and lays out the RecyclerView at 480 by 4000 pixels so that it creates and binds
     * child views. Only children laid out inside that height are searched.
     */
    private static View row(Activity act, int titleId, String title) {
        RecyclerView rv = act.findViewById(R.id.rows_recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (title.equals(text(rv.getChildAt(i), titleId))) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }
}
