/*
 * Creates or edits one timeline entry, a title and a note, belonging to the parent id given as the
 * "pi" extra. An "id" extra switches to edit mode and keeps the delete button, which asks for
 * confirmation and hands the answer to deleteCallback; without it the delete button is removed.
 * onStart fills the fields once through loadEntry, and the ok button saves through TimelineDao and
 * returns RESULT_OK so the timeline screen reloads. Cancel finishes without setting a result.
 */
package gmin.app.reservations.hr3.free.timeline;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import gmin.app.reservations.hr3.free.R;

import java.util.Calendar;

import app.reservations.ui.ConfirmDialog;
import app.reservations.ui.FooterAnimator;
import app.reservations.ui.DateFormatter;
import app.reservations.ui.ThemeUtils;
import app.reservations.ui.TimelineDao;
import app.reservations.ui.DatabaseHelper2;

/**
 * Allow user to enter text title and description.
 */
public class ActTimeLineEntryEdit extends Activity
{
    Activity activity = this;
    private long parentId = -1;
    private DatabaseHelper2 dbHelper;
    /**
     * -1 means a new entry; any other value is the row that gets updated or deleted.
     */
    private long entryId = -1;
    /**
     * Stops a later onStart from overwriting what the user has typed with stored values.
     */
    private boolean entryLoaded = false;
    private FooterAnimator uiHelper;

    /**
     * Runs after the user answers the delete confirmation; the message's arg1 holds the id of the
     * button that was pressed.
     */
    Handler.Callback deleteCallback = new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // Only the ok answer deletes; any other answer leaves the entry unchanged and the
            // screen open.
            if (msg.arg1 != R.id.ok_btn)
                return false;

            if(entryId !=-1)
            {
                TimelineDao.deleteTimelineEntry(entryId, activity, dbHelper);
                // RESULT_OK makes the timeline screen reload, so the deleted row disappears.
                setResult(Activity.RESULT_OK);
                finish();
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyTheme(this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_timeline_item);// ustaw layout AKTYWNOĦCI
        if(getIntent()!=null)
        {
            parentId = getIntent().getLongExtra("pi",-1);
        }
        // Without a parent there is nowhere to save, so the screen closes at once.
        if(parentId == -1)
        {
            finish();
            return;

        }

        if(getIntent()!=null && getIntent().hasExtra("id"))
        {
            entryId = getIntent().getLongExtra("id",-1);
            final ImageButton delete_btn = (ImageButton)findViewById(R.id.delete_btn);
            delete_btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ConfirmDialog.showConfirmDialog(v,"?","",deleteCallback,false);
                }
            });
        }
        else
        {
            LinearLayout lnr = (LinearLayout)findViewById(R.id.footer_btns_layout);
            View view = (View)findViewById(R.id.delete_btn);
            // Removing the button from its layout keeps create mode from showing a delete action
            // at all.
            lnr.removeView(view);
        }

        // Closed again in onDestroy.
        dbHelper = new DatabaseHelper2(activity);

        final ImageButton ok_btn = (ImageButton)findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ActTimeLineEntryEdit.this.onActionClick(v);
            }
        });
        final ImageButton cancel_btn = (ImageButton)findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ActTimeLineEntryEdit.this.onActionClick(v);
            }
        });

        uiHelper= new FooterAnimator();
        uiHelper.setupFooterMenu(this);
    }

    /**
     * Load entry data.
     */
    private void loadEntry()
    {
        // Runs on the first onStart only, so the fields keep the user's typing when the screen becomes visible again.
        ContentValues contentValues;
        Calendar cal = Calendar.getInstance();
        if(entryId!=-1)
        {
            contentValues = TimelineDao.getTimelineValues(entryId, activity, dbHelper);
            // The header then shows the stored entry's date; for a new entry cal stays at now, so
            // it shows today.
            cal.setTimeInMillis(contentValues.getAsLong(getString(R.string.tc_tmln_ts)));
            ((EditText) findViewById(R.id.title_et)).setText(contentValues.getAsString(getString(R.string.tc_tmln_title)));
            ((EditText) findViewById(R.id.note_et)).setText(contentValues.getAsString(getString(R.string.tc_tmln_note)));
        }
        else
        {
            ((EditText) findViewById(R.id.title_et)).setText("");
            ((EditText) findViewById(R.id.note_et)).setText("");
        }

        ((TextView) findViewById(R.id.hdr_label)).setText(DateFormatter.formatDayMonthYear(activity, cal));
    }

    /**
     * Handles the ok and cancel buttons; on ok the entry is saved.
     */
    public boolean onActionClick(View v)
    {
        Intent resultIntent = new Intent();

        // Any view other than ok (cancel) closes the screen without saving or setting a result.
        if (v.getId() != R.id.ok_btn)
        {
            finish();
            return true;
        }
        ContentValues tmp = new ContentValues();

        int cntr = 0;

        String tmp_txt = ((EditText) findViewById(R.id.title_et)).getText().toString();
        if(tmp_txt == null){
            tmp_txt = "";
        }
        tmp.put(getString(R.string.tc_tmln_title), tmp_txt);
        cntr += tmp_txt.length();

        tmp_txt = ((EditText) findViewById(R.id.note_et)).getText().toString();
        if(tmp_txt == null){
            tmp_txt = "";
        }
        tmp.put(getString(R.string.tc_tmln_note),tmp_txt);
        cntr += tmp_txt.length();
        // cntr is the total length of title and note: "" and "x" give 1 and are saved, while two
        // empty fields show a dialog and save nothing.
        if(cntr == 0)
        {
            ThemeUtils.showMessageDialog(activity, "?");
            return false;
        }
        tmp.put(getString(R.string.tc_tmln_note),tmp_txt);
        // The parent id is written on update as well as on insert, so an entry always stays tied
        // to this parent.
        tmp.put(getString(R.string.tc_tmln_parent_id),parentId);
        if(entryId != -1)
        {
            // An update writes no timestamp, so an edited entry keeps its original date and place
            // in the timeline.
            TimelineDao.updateTimelineEntry(entryId, tmp, activity, dbHelper);
        }
        else
        {
            Calendar cal = Calendar.getInstance();
            // New entries get the current time with seconds and milliseconds set to zero, so the
            // stored time is a whole minute.
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.SECOND, 0);
            tmp.put(getString(R.string.tc_tmln_ts),cal.getTimeInMillis());
            TimelineDao.insertTimelineEntry(tmp, activity, dbHelper);
        }
        // The timeline screen reloads only when it gets RESULT_OK, so this must be set before
        // finish().
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
        return true;
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(dbHelper  != null) dbHelper.close();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Stored values are loaded only on the first start, after onCreate has set entryId and
        // dbHelper.
        if(!entryLoaded)
        {
            loadEntry();
            entryLoaded = true;
        }
    }
}
