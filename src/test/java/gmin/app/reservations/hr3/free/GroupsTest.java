/*
 * Robolectric test of the customer group editor opened from a new-customer form. It reorders
 * groups by simulated drag and drop in the position screen and renames the group. It checks both
 * changes in the database and the group name that the form shows. drag sends synthetic drag events
 * straight to views, so the drop listeners run without any real touch gesture.
 */
package gmin.app.reservations.hr3.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.CustomerGroupDao;
import app.reservations.ui.DatabaseHelper2;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /**
     * Builds a DragEvent at position 0,0 that carries a plain-text clip and its description;
     * dispatching it calls the view's drag listener directly.
     */
    static void drag(View v, int action) {
        ClipData clip = ClipData.newPlainText("TDR", "TDR");
        v.dispatchDragEvent(DragEvent.obtain(action, 0, 0, 0, 0, 0, null, clip.getDescription(), clip, null, null, false));
    }

    @Test
    public void renamedGroupAndNewOrderAreStored() {   // J20
        Context ctx = RuntimeEnvironment.getApplication();
        new ConfigDatabaseSetup(ctx).createDatabaseIfMissing("en");
        DatabaseHelper2 db = new DatabaseHelper2(ctx);
        // Lets the form's AsyncTask work finish inside setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CreateUserActivity form = Robolectric.buildActivity(CreateUserActivity.class,
                new Intent(ctx, CreateUserActivity.class).putExtra("user_db_id", -1L)).setup().get();
        form.findViewById(R.id.edit_cu_group_btn).performClick();
        IntentForResult edit = shadowOf(form).getNextStartedActivityForResult();
        UpdateServantActivity group = Robolectric.buildActivity(UpdateServantActivity.class, edit.intent).setup().get();

        group.findViewById(R.id.sort_groups_btn).performClick();
        IntentForResult sort = shadowOf(group).getNextStartedActivityForResult();
        SetGrpListPositionAct order = Robolectric.buildActivity(SetGrpListPositionAct.class, sort.intent).setup().get();
        LinearLayout items = order.findViewById(R.id.items_list_ll);
        Button first = (Button) ((LinearLayout) items.getChildAt(0)).getChildAt(0);
        Button third = (Button) ((LinearLayout) items.getChildAt(2)).getChildAt(0);
        String moved = first.getText().toString();
        drag(first, DragEvent.ACTION_DRAG_STARTED);   // the first group is dropped on the third
        drag(first, DragEvent.ACTION_DRAG_ENTERED);
        drag(third, DragEvent.ACTION_DRAG_ENTERED);
        drag(third, DragEvent.ACTION_DROP);
        // Runs whatever the drop posted to the main looper before OK stores the order.
        shadowOf(Looper.getMainLooper()).idle();
        order.findViewById(R.id.ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
        // groups come ordered by their stored list position
        assertEquals(moved, CustomerGroupDao.listAllGroups(order, db).get(2).getValues().getAsString(ctx.getString(R.string.tc_cugrp_name)));

        ((EditText) group.findViewById(R.id.cu_group_name)).setText("Regulars");
        group.findViewById(R.id.ok_btn).performClick();
        // The id of the group being edited comes from the request that opened the editor.
        long groupId = edit.intent.getLongExtra("servant_id", -1);
        assertEquals("Regulars", CustomerGroupDao.loadGroup(groupId, ctx, db).getAsString(ctx.getString(R.string.tc_cugrp_name)));
        shadowOf(form).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(group).getResultIntent());
        // After it receives the editor's result, the form's group button shows the new name.
        assertEquals("Regulars", ((Button) form.findViewById(R.id.customer_group_sel_btn)).getText().toString());
    }
}
