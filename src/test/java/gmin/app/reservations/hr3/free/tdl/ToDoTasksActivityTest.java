/*
 * Tests the to-do list activity against the app database, which is created if missing before each
 * test. It also provides helpers that the editor test reuses: openList starts the list,
 * waitForReload pumps the main looper until a new adapter is in place and the progress spinner is
 * gone, and row finds a laid-out row by its title. The tests cover ticking a task done, a
 * reservation whose group is absent, deleting a ticked task after its closing comment, and a
 * layout pass while the next show mode loads. Two of the tests rely on the seeded data holding a
 * reservation titled Title0.
 */
package gmin.app.reservations.hr3.free.tdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.TodoTaskDao;
import gmin.app.reservations.hr3.free.R;
import gmin.app.reservations.hr3.free.history.DlgAddHistClosingComment;

@RunWith(RobolectricTestRunner.class)
public class ToDoTasksActivityTest {

    /**
     * Set in setUp before each test.
     */
    Context ctx;
    /**
     * Opened on the same database that setUp creates; tests write their rows through it before
     * opening the list.
     */
    DatabaseHelper2 db;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        new ConfigDatabaseSetup(ctx).createDatabaseIfMissing("en");
        db = new DatabaseHelper2(ctx);
    }

    /** The main menu's tasks item starts the list with a plain intent; its rows load in the background. */
    public static ActivityController<ToDoTasksActivity> openList(Context ctx) throws InterruptedException {
        // setup runs create, start and resume; visible attaches the window so the rows can be laid
        // out.
        ActivityController<ToDoTasksActivity> c = Robolectric.buildActivity(ToDoTasksActivity.class,
                new Intent(ctx, ToDoTasksActivity.class)).setup().visible();
        // Passing null as the old adapter means any adapter counts as loaded.
        waitForReload(c.get(), null);
        return c;
    }

    /** Waits until the list has an adapter other than the given one and the spinner is gone. */
    public static void waitForReload(Activity act, RecyclerView.Adapter old) throws InterruptedException {
        RecyclerView rv = act.findViewById(R.id.rows_recycler_view);
        // Polls up to 500 times with 10 ms sleeps, about five seconds. On timeout it falls through
        // silently, and the caller's later asserts fail instead.
        for (int i = 0; i < 500; i++) {
            // Idling runs whatever the background load posted back to the main thread, such as
            // setting the adapter and hiding the spinner.
            shadowOf(Looper.getMainLooper()).idle();
            if (rv.getAdapter() != null && rv.getAdapter() != old
                    && act.findViewById(R.id.running_circle_progress_rl).getVisibility() == View.GONE) break;
            Thread.sleep(10);
        }
        // An explicit measure and layout at a fixed 480 by 4000 makes the RecyclerView bind
        // children for the rows that fit in that height, which row() then scans.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
    }

    /** The list row whose title is the given text, or null. */
    public static View row(Activity act, String title) {
        RecyclerView rv = act.findViewById(R.id.rows_recycler_view);
        // Only bound children are scanned, so a row that falls outside the 4000-pixel layout is
        // reported as null.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(R.id.title_tv);
            if (title.equals(tv.getText().toString())) return rv.getChildAt(i);
        }
        return null;
    }

    @Test
    public void tickingATaskDoneWritesItsHistoryRow() throws Exception {
        ContentValues task = new ContentValues();
        task.put(ctx.getString(R.string.tc_todotask_title), "Order paint");
        task.put(ctx.getString(R.string.tc_todotask_desc), "white, 10 l");
        task.put(ctx.getString(R.string.tc_todotask_due_ts), System.currentTimeMillis());
        // Inserted before the list opens, so the first load already includes it.
        TodoTaskDao.insertTask(task, ctx, db);

        ToDoTasksActivity act = openList(ctx).get();
        View row = row(act, "Order paint");
        assertNotNull(row);
        // Ticking the row's checkbox closes the task; the idle after it lets the queued work run.
        row.findViewById(R.id.row_cb).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Cursor c = db.getReadableDatabase().query(ctx.getString(R.string.db_tbl_history), null,
                ctx.getString(R.string.tc_hist_title) + " = ?", new String[] {"Order paint"}, null, null, null);
        // Exactly one history row must carry the task's title, and it must keep the task's
        // description.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("white, 10 l", c.getString(c.getColumnIndex(ctx.getString(R.string.tc_hist_desc))));
        long historyId = c.getLong(c.getColumnIndex("_id"));
        c.close();
        // the closing-comment dialog opens for that history row
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(DlgAddHistClosingComment.class.getName(), next.getComponent().getClassName());
        // The comment dialog gets the new history row's id in the "id" extra; the -1 default makes
        // a missing extra fail the match.
        assertEquals(historyId, next.getLongExtra("id", -1));
    }

    @Test
    public void reservationWhoseGroupIsMissingStillLists() throws Exception {
        ContentValues noGroup = new ContentValues();
        // Points the seeded Title0 reservation at group id 9999, which the seeded groups are taken
        // not to include.
        noGroup.put(ctx.getString(R.string.tc_rsv_grp_id), 9999);
        db.getWritableDatabase().update(ctx.getString(R.string.db_tbl_reservation), noGroup,
                ctx.getString(R.string.tc_rsv_title) + " = ?", new String[] {"Title0"});

        ToDoTasksActivity act = openList(ctx).get();
        assertNotNull(row(act, "Title0"));
        // The row still lists, and with no group to colour it the group colour image is hidden.
        assertEquals(View.GONE, row(act, "Title0").findViewById(R.id.grpColor_iv).getVisibility());
    }

    @Test
    public void deleteConfirmedAfterTheCommentDeletesTheTickedTask() throws Exception {
        // Committed synchronously before the list opens, so its first load already uses this show
        // mode.
        ctx.getSharedPreferences("tdp", Context.MODE_PRIVATE).edit().putInt("vc", 0).commit(); // open ones only
        long[] ids = new long[2];
        for (int i = 0; i < 2; i++) {
            ContentValues task = new ContentValues();
            task.put(ctx.getString(R.string.tc_todotask_title), i == 0 ? "Order paint" : "Call supplier");
            // The second task is due one minute (60000 ms) after the first, so the two have
            // distinct due times.
            task.put(ctx.getString(R.string.tc_todotask_due_ts), System.currentTimeMillis() + i * 60000L);
            ids[i] = TodoTaskDao.insertTask(task, ctx, db);
        }
        ActivityController<ToDoTasksActivity> c = openList(ctx);
        row(c.get(), "Order paint").findViewById(R.id.row_cb).performClick();
        // The tick brings up a confirmation dialog, which is kept so it can be clicked after the
        // list reloads.
        Dialog confirm = ShadowDialog.getLatestDialog();
        // the comment dialog covers the list; coming back reloads it
        RecyclerView.Adapter old = ((RecyclerView) c.get().findViewById(R.id.rows_recycler_view)).getAdapter();
        // Pausing and resuming stands in for returning from the comment dialog, which triggers the
        // reload.
        c.pause().resume();
        waitForReload(c.get(), old);
        // Confirming only after the reload checks that the delete still targets the ticked task
        // once the list has been rebuilt.
        confirm.findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the ticked task is gone; the other task inserted with it remains.
        assertNull(TodoTaskDao.getValuesById(ids[0], ctx, db));
        assertNotNull(TodoTaskDao.getValuesById(ids[1], ctx, db));
    }

    @Test
    public void theShownListStaysWholeWhileTheNextShowModeLoads() throws Exception {
        ToDoTasksActivity act = openList(ctx).get();
        List<Runnable> background = new ArrayList<>();
        // AsyncTask background jobs are collected in the list instead of running, so the test
        // decides when the load runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        act.findViewById(R.id.menu_btn).performClick();
        // Opens the show-mode choice from the menu popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.act_opt_what2show).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picks tasks only, which queues the load for the new mode.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.what_tasks_only).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first queued job runs, and the looper is not idled afterwards, so its result is
        // never posted to the list.
        background.get(0).run();   // the new list is built; the screen has not taken it yet
        RecyclerView rv = act.findViewById(R.id.rows_recycler_view);
        // Forces a full layout of the list while the old data is still shown.
        rv.requestLayout();
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);   // a layout pass in between must not fail
        // Title0 still being found shows the list kept its previous rows until the new mode's
        // result is applied.
        assertNotNull(row(act, "Title0"));
    }
}
