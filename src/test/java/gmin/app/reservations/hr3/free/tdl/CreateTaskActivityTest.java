/*
 * Checks that a task typed into the editor shows up in the to-do list. The list is opened through
 * the shared helper and its create button fires a result request. The editor is built from that
 * intent, filled in and confirmed, and its result is handed back to the list. The list is paused
 * and stopped while the editor runs and restarted afterwards, and the test waits for a new adapter
 * before looking for the row.
 */
package gmin.app.reservations.hr3.free.tdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.reservations.ui.ConfigDatabaseSetup;
import gmin.app.reservations.hr3.free.R;

@RunWith(RobolectricTestRunner.class)
public class CreateTaskActivityTest {

    @Test
    public void taskCreatedInTheEditorShowsInTheList() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        new ConfigDatabaseSetup(ctx).createDatabaseIfMissing("en");
        ActivityController<ToDoTasksActivity> list = ToDoTasksActivityTest.openList(ctx);
        // The adapter in place before the edit is kept so waitForReload can tell a rebuilt list
        // from the old one.
        RecyclerView.Adapter before = ((RecyclerView) list.get().findViewById(R.id.rows_recycler_view)).getAdapter();

        list.get().findViewById(R.id.create_btn).performClick();
        ShadowActivity.IntentForResult create = shadowOf(list.get()).getNextStartedActivityForResult();
        // The create button must start the editor for a result under this fixed request code.
        assertEquals(23042, create.requestCode);
        // Pausing and stopping the list puts it in the state it would be in behind the editor.
        list.pause().stop();

        CreateTaskActivity editor = Robolectric.buildActivity(CreateTaskActivity.class, create.intent).setup().get();
        ((EditText) editor.findViewById(R.id.title_et)).setText("Renew insurance");
        ((EditText) editor.findViewById(R.id.descr_etv)).setText("before the 30th");
        editor.findViewById(R.id.ok_btn).performClick();
        // Only a RESULT_OK result makes sense to feed back, so the editor must report it after OK.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // receiveResult hands the editor's code and data to the list as its activity result, the
        // way Android would.
        shadowOf(list.get()).receiveResult(create.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        list.restart().start().resume();
        // Waits until the adapter differs from the one kept earlier and the spinner is hidden,
        // then lays the list out so row() can see the new task.
        ToDoTasksActivityTest.waitForReload(list.get(), before);

        assertNotNull(ToDoTasksActivityTest.row(list.get(), "Renew insurance"));
    }
}
