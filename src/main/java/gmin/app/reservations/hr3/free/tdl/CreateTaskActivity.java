/*
 * Edits one to-do row through a form whose state lives in the fields below. onCreate reads the ids
 * from the intent, loads the row or keeps defaults, fills the views and wires the buttons. The
 * date and time pickers return through onActivityResult and the reminder dialog through
 * reminderCallback; each changes only due or reminderMode and then redraws its own label. Nothing
 * reaches the database until saveTask, which writes the row, rebuilds the reminders and closes the
 * screen; cancel closes without writing.
 */
package gmin.app.reservations.hr3.free.tdl;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import app.prefs.ReminderScheduler;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.DateFormatter;
import app.reservations.ui.ReminderCalculator;
import app.reservations.ui.ThemeUtils;
import app.reservations.ui.TodoTaskDao;
import gmin.app.reservations.hr3.free.DatePickerAct;
import gmin.app.reservations.hr3.free.R;
import gmin.app.reservations.hr3.free.TimePickerDlgAct;

/**
 * Creates a plain task, or edits the task given by the "td" extra (with "rd" and "sd", the linked
 * reservation and subitem ids; -1 or missing for none): title, description, progress, due date
 * and time, reminder mode. Saving writes the db_tbl_todotask row, rebuilds the reminders and
 * returns RESULT_OK.
 */
public class CreateTaskActivity extends Activity {

    /**
     * Request codes that let onActivityResult tell a date result from a time result.
     */
    private final int dateRequestCode = 23043;
    private final int timeRequestCode = 23044;

    /**
     * Kept so the anonymous listeners below can pass the activity, where this would mean the
     * listener.
     */
    private Activity activity = this;
    private DatabaseHelper2 dbHelper;
    private long taskId = -1;
    private long reservationId = -1;
    private long subItemId = -1;
    /**
     * Holds both the due date and time; the date picker changes only year, month and day, and the
     * time picker only hour and minute.
     */
    private Calendar due;
    /**
     * -1 until a stored row or the reminder dialog sets a mode; it is passed as is to
     * ReminderCalculator for the label and icon.
     */
    private int reminderMode = -1;

    private final Handler.Callback reminderCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message m) {
            // A message without obj leaves the mode as it was; otherwise arg1 carries the chosen
            // mode.
            if (m.obj == null)
                return true;
            reminderMode = m.arg1;
            showReminder();
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.todo_task_edit_act);

        dbHelper = new DatabaseHelper2(getApplicationContext());
        taskId = getIntent().getLongExtra("td", -1);
        reservationId = getIntent().getLongExtra("rd", -1);
        subItemId = getIntent().getLongExtra("sd", -1);

        // A new task is due at the next full hour.
        due = Calendar.getInstance();
        // Example: at 14:37:12.500 this gives 15:00:00.000, and at 23:20 it gives 00:00 of the
        // next day, because add carries the hour into the date.
        due.set(Calendar.MILLISECOND, 0);
        due.set(Calendar.SECOND, 0);
        due.set(Calendar.MINUTE, 0);
        due.add(Calendar.HOUR_OF_DAY, 1);

        // A failed lookup, such as a row that no longer exists, falls back to the new-task path.
        ContentValues task = taskId == -1 ? null : TodoTaskDao.getValuesById(taskId, activity, dbHelper);
        if (task == null) {
            // Reset so saveTask inserts a new row instead of updating one that is not there.
            taskId = -1;
            ((TextView) findViewById(R.id.hdr_label)).setText(R.string.tasks_new_task_title);
        } else {
            ((TextView) findViewById(R.id.hdr_label)).setText(R.string.tasks_edit_task_title);
            ((EditText) findViewById(R.id.title_et)).setText(task.getAsString(getString(R.string.tc_todotask_title)));
            ((EditText) findViewById(R.id.descr_etv)).setText(task.getAsString(getString(R.string.tc_todotask_desc)));
            ((EditText) findViewById(R.id.progress_edit)).setText(task.getAsString(getString(R.string.tc_todotask_progress)));
            // A stored -1 means no due date, so the next-full-hour default stays.
            if (task.getAsLong(getString(R.string.tc_todotask_due_ts)) != -1)
                due.setTimeInMillis(task.getAsLong(getString(R.string.tc_todotask_due_ts)));
            reminderMode = task.getAsInteger(getString(R.string.tc_todotask_reminder_mode));
        }
        // Both labels are drawn once here from the loaded or default values; later changes redraw
        // only the label they touch.
        showDue();
        showReminder();

        findViewById(R.id.date_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), DatePickerAct.class);
                intent.putExtra("svi", R.id.date_btn);
                // The picker is seeded with the current due date; MONTH is Calendar's zero-based
                // month.
                intent.putExtra("y", due.get(Calendar.YEAR));
                intent.putExtra("m", due.get(Calendar.MONTH));
                intent.putExtra("d", due.get(Calendar.DAY_OF_MONTH));
                startActivityForResult(intent, dateRequestCode);
            }
        });

        findViewById(R.id.time_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TimePickerDlgAct.class);
                intent.putExtra("h", due.get(Calendar.HOUR_OF_DAY));
                intent.putExtra("m", due.get(Calendar.MINUTE));
                intent.putExtra("mg", 5);
                intent.putExtra("svi", R.id.time_btn);
                intent.putExtra("tt", "");
                startActivityForResult(intent, timeRequestCode);
            }
        });

        findViewById(R.id.rsv_rmdmins_btn_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen option comes back through reminderCallback, which stores it and
                // redraws the reminder label.
                ReminderCalculator.showSelectDialog(activity, view, getString(R.string.text_Remind),
                        R.layout.sel_rmd_dlg,
                        new int[] {
                                R.id.btn_normd,
                                R.id.rmd_5m,
                                R.id.rmd_15m,
                                R.id.rmd_30m,
                                R.id.rmd_1h,
                                R.id.rmd_2h,
                                R.id.rmd_4h,
                                R.id.rmd_1d8,
                                R.id.rmd_1d11,
                                R.id.rmd_1d16,
                                R.id.rmd_1d19
                        }, reminderCallback);
            }
        });

        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTask();
            }
        });

        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the database untouched.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Writes the due value onto the two buttons that open the pickers.
     */
    private void showDue() {
        ((TextView) findViewById(R.id.date_btn)).setText(DateFormatter.formatDayMonthYear(activity, due));
        ((TextView) findViewById(R.id.time_btn)).setText(
                DateFormatter.formatClock(activity, due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE)));
    }

    private void showReminder() {
        ((TextView) findViewById(R.id.rsv_rmdmins_btn)).setText(ReminderCalculator.getLabel(activity, reminderMode));
        ((ImageView) findViewById(R.id.rsv_rmdmins_btn_ico)).setImageResource(ReminderCalculator.getIcon(activity, reminderMode));
    }

    /** A task needs a title or a description; otherwise nothing is saved. */
    private void saveTask() {
        String title = ((EditText) findViewById(R.id.title_et)).getText().toString();
        String desc = ((EditText) findViewById(R.id.descr_etv)).getText().toString();
        String progress = ((EditText) findViewById(R.id.progress_edit)).getText().toString();
        // Whitespace-only text counts as empty and progress alone is not enough, but what is saved
        // is the untrimmed text.
        if (title.trim().isEmpty() && desc.trim().isEmpty()) {
            ThemeUtils.showMessageDialog(activity, "?");
            return;
        }

        // These five columns are written on both insert and update.
        ContentValues values = new ContentValues();
        values.put(getString(R.string.tc_todotask_title), title);
        values.put(getString(R.string.tc_todotask_desc), desc);
        values.put(getString(R.string.tc_todotask_progress), progress);
        values.put(getString(R.string.tc_todotask_due_ts), due.getTimeInMillis());
        values.put(getString(R.string.tc_todotask_reminder_mode), reminderMode);
        // Only a new row gets the reservation and subitem links, the not-done state and the
        // creation time; an update puts just the five columns above into values.
        if (taskId == -1) {
            values.put(getString(R.string.tc_todotask_rsv_id), reservationId);
            values.put(getString(R.string.tc_todotask_subitem_id), subItemId);
            values.put(getString(R.string.tc_todotask_done), 0);
            values.put(getString(R.string.tc_todotask_done_ts), -1L);
            values.put(getString(R.string.tc_create_ts), System.currentTimeMillis());
            TodoTaskDao.insertTask(values, activity, dbHelper);
        } else {
            TodoTaskDao.updateTask(taskId, values, activity, dbHelper);
        }

        // Runs after the write so the rebuilt reminders see the new due time and mode.
        new ReminderScheduler().rebuildReminders(getApplicationContext(), dbHelper);

        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or an empty result leaves due unchanged; the requested extras are
        // checked before any field is set.
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == dateRequestCode && data.hasExtra("to_year")) {
            due.set(Calendar.YEAR, data.getIntExtra("to_year", due.get(Calendar.YEAR)));
            due.set(Calendar.MONTH, data.getIntExtra("to_month", due.get(Calendar.MONTH)));
            due.set(Calendar.DAY_OF_MONTH, data.getIntExtra("to_day", due.get(Calendar.DAY_OF_MONTH)));
        } else if (requestCode == timeRequestCode && data.hasExtra("h")) {
            due.set(Calendar.HOUR_OF_DAY, data.getIntExtra("h", due.get(Calendar.HOUR_OF_DAY)));
            due.set(Calendar.MINUTE, data.getIntExtra("m", due.get(Calendar.MINUTE)));
        }
        // Redraws both date and time labels whichever picker answered.
        showDue();
    }

    @Override
    protected void onDestroy() {
        // Closes the helper opened in onCreate.
        if (dbHelper != null)
            dbHelper.close();
        super.onDestroy();
    }
}
