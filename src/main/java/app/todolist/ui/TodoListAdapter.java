package app.todolist.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gmin.app.reservations.hr3.free.AddAppointmentActivity;
import gmin.app.reservations.hr3.free.R;
import gmin.app.reservations.hr3.free.history.DlgAddHistClosingComment;
import gmin.app.reservations.hr3.free.tdl.CreateTaskActivity;
import gmin.app.reservations.hr3.free.tdl.ToDoTasksActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.ConfirmDialog;
import app.reservations.ui.ContactDao;
import app.reservations.ui.CustomerGroupDao;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.DateFormatter;
import app.reservations.ui.EmployeeTable;
import app.reservations.ui.HistoryServiceTable;
import app.reservations.ui.HistoryTable;
import app.reservations.ui.HistoryTable2;
import app.reservations.ui.ReservationDb;
import app.reservations.ui.ServiceLine;
import app.reservations.ui.ServiceLineBuilder;
import app.reservations.ui.ThemeUtils;
import app.reservations.ui.TodoTaskDao;

import todolist.TaskEntry;

public class TodoListAdapter extends RecyclerView.Adapter<TodoListAdapter.TodoViewHolder>
{
    /**
     * Host screen: it supplies strings and theme colours, owns the refresh button clicked after a
     * deletion, and starts the edit and comment screens.
     */
    private ToDoTasksActivity activity;
    /**
     * Database handle passed to every DAO call this adapter makes.
     */
    private DatabaseHelper2 db;
    /**
     * The list is the adapter's own: a new adapter built by a reload in the background must not
     * change the rows of the one still shown. The other fields are static, so all adapter instances
     * share them, and each constructor call replaces the group maps and the modes for all of them.
     */
    private ArrayList<TaskEntry> todoItems;
    /**
     * Maps a group id to a drawable resource id, which becomes the background of the group marker.
     * groupNames maps the same ids to names for row labels. Both are read from the database when
     * an adapter is constructed.
     */
    private static HashMap<Long,Integer> groupColors;
    private static HashMap<Long,String> groupNames;
    private static int filterStart;
    /**
     * Range filter used by createRowItem. A value of 1 keeps only today, 2 keeps offsets -1 to 1,
     * 3 keeps -7 to 7 and 4 keeps -31 to 31. Any other value keeps every row.
     */
    private static int rangeMode;
    private static int sortMode;

    /**
     * Day-label colours picked by applyRowStyle from a row's day offset: past for negative, today
     * for zero, soon for one, and future for two or more.
     */
    int colorPast;
    int colorToday;
    int colorSoon;
    int colorFuture;

    /**
     * Stores its arguments and loads the group maps and theme colours once. Groups or theme values
     * changed later therefore show only after a new adapter is built. The list is held by
     * reference.
     */
    public TodoListAdapter(ToDoTasksActivity activity, DatabaseHelper2 db, ArrayList<TaskEntry> items, int start, int range, int sort) {
        this.activity = activity;
        this.db = db;
        this.todoItems = items;
        this.filterStart = start;
        this.rangeMode = range;
        this.sortMode = sort;

        groupColors = CustomerGroupDao.mapIconsById(activity, db);
        groupNames = CustomerGroupDao.mapNamesById(activity, db);

        colorPast = ThemeUtils.getThemeColor(activity, R.attr.textColor_d1);

        colorToday = ThemeUtils.getThemeColor(activity, R.attr.textColor_d2);

        colorSoon = ThemeUtils.getThemeColor(activity, R.attr.textColor_d4);

        colorFuture = ThemeUtils.getThemeColor(activity, R.attr.textColor_r7);

        // Fade in animation
        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        // Fade-in for a details panel that was just expanded; its listener does nothing.
        fadeInAnimation.setDuration(350);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Fade out animation
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        // Short fade-out for a collapsed panel. toggleDetails gives it the listener that hides the
        // panel when the fade ends.
        fadeOutAnimation.setDuration(120);
    }


    private boolean selectionMode = false;
    /**
     * Position of the last row whose header was clicked, or -1 before any click. Only that row
     * animates its details on the next bind; other rows just show or hide them.
     */
    private int expandedPosition = -1;
    Animation fadeInAnimation;
    Animation fadeOutAnimation;
    boolean suppressCheck = false;


    /**
     * Holds the inflated row layout. Every child view is looked up by id from rowView on each
     * bind.
     */
    public static class TodoViewHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout rowView;

        public TodoViewHolder(LinearLayout v)
        {
            super(v);
            rowView = v;
        }
    }


    private void recordCompletion(long reservationId, long todoId)
    {
        long historyId;
        ContentValues values2;
        ContentValues values = new ContentValues();
        if (reservationId > 0)
        {
            ContentValues rsv = ReservationDb.getValuesById(reservationId, activity, db);
            if (rsv == null) return;
            if (rsv.size() == 0) return;
            String allParticipantsString = "";
            // Builds a comma-separated list of participant names, skipping ids for which no name
            // or only an empty name is found.
            for (long pId : ReservationDb.parseIds(rsv.getAsString(activity.getString(R.string.tc_rsv_persons_list))))
            {
                String name = ContactDao.formatUserName(activity, db, pId, 2);
                if (name == null) continue;
                if (name.isEmpty()) continue;
                if (allParticipantsString.isEmpty() == false)
                    allParticipantsString += ", ";
                allParticipantsString += name;
            }

            // The completion time is the moment of this call, not the reservation time.
            values.put(activity.getString(R.string.tc_hist_complete_ts), System.currentTimeMillis());
            values.put(activity.getString(R.string.tc_hist_title), rsv.getAsString(activity.getString(R.string.tc_rsv_title)));
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.SECOND, 0);
            // The stored date and time parts go straight into Calendar, so the stored month is
            // read as zero-based. Seconds are set to zero.
            cal.set(
                    rsv.getAsInteger(activity.getString(R.string.tc_rsv_year)),
                    rsv.getAsInteger(activity.getString(R.string.tc_rsv_month)),
                    rsv.getAsInteger(activity.getString(R.string.tc_rsv_day)),
                    rsv.getAsInteger(activity.getString(R.string.tc_rsv_hour)),
                    rsv.getAsInteger(activity.getString(R.string.tc_rsv_minute)), 0);
            values.put(activity.getString(R.string.tc_hist_rsv_from_ts), cal.getTimeInMillis());
            int mDuration = rsv.getAsInteger(activity.getString(R.string.tc_rsv_duration));
            // Stored as one display string: the formatted start, three spaces, then the duration
            // text in parentheses.
            values.put(activity.getString(R.string.tc_hist_rsv_dur), DateFormatter.formatDateTime(activity, cal) +
                    "   ( " + DateFormatter.formatDurationText(activity, mDuration) + " )");
            values.put(activity.getString(R.string.tc_hist_desc), rsv.getAsString(activity.getString(R.string.tc_rsv_note)));
            values.put(activity.getString(R.string.tc_hist_progress), rsv.getAsString(activity.getString(R.string.tc_rsv_progress_note)));
            values.put(activity.getString(R.string.tc_hist_rsv_participants_text), rsv.getAsString(activity.getString(R.string.tc_rsv_persons_list)));
            // The services summary comes back as a set of values whose "txt" entry is the text
            // kept in history.
            values2 = ReservationDb.buildSummary(rsv.getAsString(activity.getString(R.string.tc_rsv_srvcs)), activity, db);
            values.put(activity.getString(R.string.tc_hist_rsv_services_text), values2.getAsString("txt"));
            values.put(activity.getString(R.string.tc_hist_rsv_employee_text), rsv.getAsLong(activity.getString(R.string.tc_rsv_emp_id)));
            values.put(activity.getString(R.string.tc_hist_rsv_id), reservationId);
            // The new history id ties the service and participant rows below, and the comment
            // screen, to this record.
            historyId = HistoryTable2.insert(values, activity, db);

            // add services
            ContentValues rowValues = new ContentValues();
            // One value set is reused for every service row. The history id is put once, and each
            // pass overwrites the service keys before inserting.
            rowValues.put(activity.getString(R.string.tc_hrs_hist_id), historyId);
            ServiceLineBuilder sb = new ServiceLineBuilder();
            for (ServiceLine sl : sb.buildServiceLines(activity, db, rsv.getAsString(activity.getString(R.string.tc_rsv_srvcs))))
            {
                // Service lines with this fixed name are left out of history.
                if(sl.getName().equals("S00R00U00N")) continue;
                rowValues.put(activity.getString(R.string.tc_hrs_srvc_id), sl.getId());
                rowValues.put(activity.getString(R.string.tc_hrs_srvc_name), sl.getName());
                rowValues.put(activity.getString(R.string.tc_hrs_rsv_srvc_amount), sl.getDuration());
                rowValues.put(activity.getString(R.string.tc_hrs_rsv_srvc_cost), sl.getPrice());
                HistoryServiceTable.insert(rowValues, activity, db);
            }

            // add participants
            rowValues.clear();
            // The clear above drops the service keys so they do not carry into the participant
            // rows, which is why the history id must be put again.
            rowValues.put(activity.getString(R.string.tc_hcur_hist_id), historyId);
            for (long pId : ReservationDb.parseIds(rsv.getAsString(activity.getString(R.string.tc_rsv_persons_list))))
            {
                // Only participants with a non-empty formatted name get a history row.
                String name = ContactDao.formatUserName(activity, db, pId, 2);
                if (name == null) continue;
                if (name.isEmpty()) continue;
                rowValues.put(activity.getString(R.string.tc_hcur_cu_id), pId);
                rowValues.put(activity.getString(R.string.tc_hcur_cu_name), name);
                HistoryTable.insertHistoryValues(rowValues, activity, db);
            }
        }
        else
        {
            // A plain task keeps its due time instead of reservation details, and gets no service
            // or participant rows.
            ContentValues task_values = TodoTaskDao.getValuesById(todoId, activity, db);
            if (task_values == null) return;
            if (task_values.size() == 0) return;

            values.put(activity.getString(R.string.tc_hist_complete_ts), System.currentTimeMillis());
            values.put(activity.getString(R.string.tc_hist_td_due_ts), task_values.getAsLong(activity.getString(R.string.tc_todotask_due_ts)));
            values.put(activity.getString(R.string.tc_hist_title), task_values.getAsString(activity.getString(R.string.tc_todotask_title)));
            values.put(activity.getString(R.string.tc_hist_desc), task_values.getAsString(activity.getString(R.string.tc_todotask_desc)));
            values.put(activity.getString(R.string.tc_hist_progress), task_values.getAsString(activity.getString(R.string.tc_todotask_progress)));
            historyId = HistoryTable2.insert(values, activity, db);
        }

        // The extras carry the new history id and a mode value of 1 to the comment screen.
        Intent intent = new Intent(activity, DlgAddHistClosingComment.class);
        intent.putExtra("id", historyId);
        intent.putExtra("md", 1);
        activity.startActivity(intent);
    }


    /**
     * Returns the reservation's start in milliseconds with seconds zeroed, or -1 when no values
     * are found for the id. The date and time parts are set field by field on a calendar created
     * for the current moment.
     */
    private long getReservationMillis(long reservationId, Activity context, DatabaseHelper2 db)
    {
        long millis= -1;
        ContentValues values = ReservationDb.getValuesById(reservationId, context, db);
        if (values == null)
            return millis;

        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, values.getAsInteger(context.getString(R.string.tc_rsv_year)));
        c.set(Calendar.MONTH, values.getAsInteger(context.getString(R.string.tc_rsv_month)));
        c.set(Calendar.DAY_OF_MONTH, values.getAsInteger(context.getString(R.string.tc_rsv_day)));
        c.set(Calendar.HOUR_OF_DAY, values.getAsInteger(context.getString(R.string.tc_rsv_hour)));
        c.set(Calendar.MINUTE, values.getAsInteger(context.getString(R.string.tc_rsv_minute)));
        c.set(Calendar.SECOND, 0);

        millis = c.getTimeInMillis();
        return millis;
    }



    /**
     * Builds the text shown as a row's title from the configured label option. With the name
     * option the participants label is used; with any option other than title or name, the group
     * name is used. Example: surnames Doe and Roe with first names Jane and Ann give the
     * participants label "( Doe Jane, Roe Ann )".
     */
    public static String buildRowLabel(Activity activity, DatabaseHelper2 db, String groupName, String title, String participantsList)
    {
        // The configured value must parse as an int; otherwise parseInt throws
        // NumberFormatException.
        int opt = Integer.parseInt(ConfigDatabaseSetup.lookupConfigValue(activity,  activity.getString(R.string.app_cfg_param_use_as_label)));

        String participantsLabel = "";
        if(participantsList != null && participantsList.isEmpty() == false)
        {
            for (long pid : ReservationDb.parseIds(participantsList))
            {
                ContentValues vpp = ContactDao.getUserValues(pid, activity, db);
                if (vpp == null)
                    continue;
                String pName = vpp.getAsString(activity.getString(R.string.tc_user_surname));
                // The name is the surname, then a space only when the surname is not empty, then
                // the first name.
                if (pName.isEmpty() == false) pName += " ";
                pName += vpp.getAsString(activity.getString(R.string.tc_user_name));

                if (participantsLabel.isEmpty() == false)
                    participantsLabel += ", ";
                else
                    participantsLabel += "( ";
                participantsLabel += pName;

                // Once the label passes 100 characters it is cut to its first 100, given "...",
                // and the loop stops. The closing " )" is still added below, so the longest label
                // is 100 characters plus "... )".
                if (participantsLabel.length() > 100)
                {
                    participantsLabel = participantsLabel.substring(0, 100) + "...";
                    break;
                }
            }
            if (participantsLabel.isEmpty() == false)
                participantsLabel += " )";
        }

        // The group name is the default label. It is empty for rows without a known group.
        String label = groupName;
        if(opt == activity.getResources().getInteger(R.integer.OPT_LABEL_USE_TITLE))
        {
            // an empty title falls back to the participants label
            if(title.length()!=0) label = title;
            else label = participantsLabel;
        }
        else if(opt == activity.getResources().getInteger(R.integer.OPT_LABEL_USE_NAME))
        {
            label = participantsLabel;
        }

        return label;
    }



    /**
     * Values for one bound row, built fresh by createRowItem on each bind. dayOffset is the number
     * of calendar days from today, negative for the past. isAppointment marks rows backed by a
     * reservation. done is flipped in place by the checkbox listener.
     */
    private class TodoRow
    {
        String timeText, employeeText, titleText, descriptionText, progressText;
        long todoId, subitemId, reservationId;
        long groupId, groupColor;
        int dayOffset;
        boolean isAppointment;
        boolean done;
        boolean showBell;

        public TodoRow(
            String timeText, String employeeText, String titleText, String descriptionText, String progressText,
               long todoId, long subitemId, long reservationId, long groupId, int groupColor, int dayOffset, boolean isAppointment, boolean showBell, boolean done)
        {
            this.timeText = timeText;
            this.employeeText =employeeText;
            this.titleText = titleText;
            this.descriptionText = descriptionText;
            this.progressText = progressText;
            this.todoId = todoId;
            this.subitemId = subitemId;
            this.reservationId = reservationId;
            this.groupId = groupId;
            this.groupColor = groupColor;
            this.dayOffset = dayOffset;
            this.isAppointment = isAppointment;
            this.showBell = showBell;
            this.done = done;
        }
    };

    /**
     * Builds the display values for a position, or returns null when the row should not be shown.
     * That happens for a position past the end, a missing activity or database, a missing task or
     * linked reservation, a target time too far away to count, or a day offset outside rangeMode.
     */
    private TodoRow createRowItem(int position)
    {
        if(position > 0)
            if(position >= todoItems.size())
                return null;

        // no activity or database to read from
        if (activity == null || db == null)
            return null;

        ContentValues tmp = null;
        ContentValues task_values = TodoTaskDao.getValuesById(todoItems.get(position).todoId, activity, db);
        if(task_values == null) return null;
        if(task_values.size() == 0) return null;

        // A reservation id other than -1 makes this an appointment row. tmp stays null for plain
        // tasks, and that null decides the branches in the rest of the method.
        if(todoItems.get(position).reservationId != -1)
        {
            tmp = ReservationDb.getValuesById(todoItems.get(position).reservationId, activity, db);
            if(tmp == null) return null;
            if(tmp.size() == 0) return null;
        }

        // create item text
        String timeText = "";

        String employeeText = null;
        // Only appointment rows get an employee name. A null name ends up as empty text, which
        // applyRowStyle hides.
        if(tmp != null) employeeText = EmployeeTable.getDisplayName(tmp.getAsLong(activity.getString(R.string.tc_rsv_emp_id)), activity, db);

        String titleText = "";
        String descrText = "";
        String progressText = "";

        // longs

        long todoId = todoItems.get(position).todoId;
        long subItemId = todoItems.get(position).subItemId;
        long reservationId = todoItems.get(position).reservationId;

        int groupColor = -1;
        long groupId = -1;

        // right now
        Calendar now = Calendar.getInstance();

        // bounds of today: end of yesterday and end of today
        Calendar today = Calendar.getInstance();
        // todayGap ends up at 23:59:59 yesterday and todayMillis at 23:59:59 today, both keeping
        // the current milliseconds. Target times between them count as today.
        today.add(Calendar.DAY_OF_MONTH, -1);
        today.set(Calendar.HOUR_OF_DAY, 23);
        today.set(Calendar.MINUTE, 59);
        today.set(Calendar.SECOND, 59);
        long todayGap = today.getTimeInMillis();
        today.add(Calendar.DAY_OF_MONTH, 1);
        long todayMillis = today.getTimeInMillis();


        // get target timestamp to display row
        // reservations are managed by its own timestamp field

        long targetMillis;
        // A task linked to a reservation with no sub-item takes the reservation's start. Every
        // other task, including one tied to a sub-item, uses its own due timestamp.
        if(task_values.getAsLong(activity.getString(R.string.tc_todotask_rsv_id))!= -1
            && task_values.getAsLong(activity.getString(R.string.tc_todotask_subitem_id)) == -1 )
        {
            targetMillis = getReservationMillis(task_values.getAsLong(activity.getString(R.string.tc_todotask_rsv_id)), activity, db);
        }
        else
        {
            targetMillis = task_values.getAsLong(activity.getString(R.string.tc_todotask_due_ts));
        }

        // The calendar is reused to hold the target time, and the clock text comes from its hour
        // and minute.
        today.setTimeInMillis(targetMillis);
        timeText = DateFormatter.formatClock(activity, today.get(Calendar.HOUR_OF_DAY), today.get(Calendar.MINUTE));

        int loopCtrl = 0;
        int days = 0;
        // Counts whole days by stepping the target one day at a time toward today. Example: on a
        // Monday, a target of Wednesday 09:00 is after Monday 23:59:59, so it steps to Tuesday and
        // then Monday 09:00, giving +2. A target of Saturday 10:00 is before Sunday 23:59:59, so
        // it steps to Sunday and then Monday, giving -2.
        if(today.getTimeInMillis() > todayMillis)
        {
            days = 0;
            while (today.getTimeInMillis() > todayMillis)
            {
                today.add(Calendar.DAY_OF_MONTH, -1);
                days++;
                loopCtrl++; if (loopCtrl > 5370) break; // give up after 5370 days
            }
            // Reaching the cap means the target is more than 5370 days from today. Such rows are
            // skipped rather than shown with a partial count.
            if (loopCtrl > 5370)
                return null;
        }
        else if(today.getTimeInMillis() < todayGap )
        {
            days = 0;
            while (today.getTimeInMillis() < todayGap)
            {
                today.add(Calendar.DAY_OF_MONTH, 1);
                days--;
                loopCtrl++; if (loopCtrl > 5370) break; // give up after 5370 days
            }
            if (loopCtrl > 5370)
                return null;
        }
        // range check
        if(rangeMode == 1) // today only
        {
            if(days != 0) return null; // skip
        }
        else if(rangeMode == 2) // within one day
        {
            if(days < -1) return null; // skip
            if(days > 1) return null; // skip
        }
        else if(rangeMode == 3) // within 7 days
        {
            if(days < -7) return null; // skip
            if(days > 7) return null; // skip
        }
        else if(rangeMode == 4) // within 31 days
        {
            if(days < -31) return null; // skip
            if(days > 31) return null; // skip
        }


        String daysNumText = "";
        if (days > 0) daysNumText += "+";


        if (tmp != null)
        {
            // The reservation's group decides both the marker and the group name in the label.
            groupId = tmp.getAsLong(activity.getString(R.string.tc_rsv_grp_id));
            // A reservation whose group is missing from the map loaded at construction gets no
            // group marker and no group name.
            if (groupColors.get(groupId) == null) groupId = -1;
            else groupColor = groupColors.get(groupId);

            // The reservation's title and participant ids are handed over. The chosen label
            // replaces the plain title on appointment rows.
            titleText = buildRowLabel(activity, db, groupId == -1 ? "" : groupNames.get(groupId),
                    tmp.getAsString(activity.getString(R.string.tc_rsv_title)), tmp.getAsString(activity.getString(R.string.tc_rsv_persons_list)));

            descrText = tmp.getAsString(activity.getString(R.string.tc_rsv_note));
            progressText = tmp.getAsString(activity.getString(R.string.tc_rsv_progress_note));
        }
        else
        {
            titleText = task_values.getAsString(activity.getString(R.string.tc_todotask_title));
            descrText = task_values.getAsString(activity.getString(R.string.tc_todotask_desc));
            progressText = task_values.getAsString(activity.getString(R.string.tc_todotask_progress));
        }

        // Titles whose trimmed length exceeds 40 are cut to their first 40 characters and given "
        // ...". For example, a 55-character title becomes 40 characters plus " ...".
        if (titleText.trim().length() > 40)
        {
           titleText = titleText.substring(0, 40) + " ...";
        }

        // The bell shows only for plain tasks (no reservation id) that have a reminder mode set
        // and no done timestamp.
        boolean showAlarm = false;
        if(task_values.getAsLong(activity.getString(R.string.tc_todotask_rsv_id)) == -1
                && task_values.getAsInteger(activity.getString(R.string.tc_todotask_reminder_mode)) != -1
                && task_values.getAsLong(activity.getString(R.string.tc_todotask_done_ts)) == -1
        )
        {
            showAlarm = true;
        }

        // The row's done state comes from the task's done column.
        boolean isModified = task_values.getAsInteger(activity.getString(R.string.tc_todotask_done)) == 1;

        TodoRow rowItem = new TodoRow(timeText, employeeText, titleText, descrText, progressText,
                todoId, subItemId, reservationId, groupId, groupColor, days, tmp!=null, showAlarm, isModified);

        return rowItem;
    }

    /**
     * Colours and dims a row from its done state and day offset, then hides the title and employee
     * views when their text is empty. It reads the texts already set on the views, so it must run
     * after they are filled. onBindViewHolder therefore calls it last, and the checkbox listener
     * calls it only after a toggle.
     */
    private void applyRowStyle(TodoViewHolder holder, TodoRow row)
    {
        if(row.done)
        {
            // Done rows turn all text gray at 75% opacity and fade the bell to 35%.
            final int[] toLightenIds = {
                    R.id.dys_tv,
                    R.id.time_tv,
                    R.id.employee_tv,
                    R.id.title_tv,
                    R.id.row2_descr_tv,
                    R.id.row2_progress_tv
            };
            for (int rId : toLightenIds)
            {
                ((TextView) holder.rowView.findViewById(rId)).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textGrayColor));
                ((TextView) holder.rowView.findViewById(rId)).setAlpha(0.75f);
            }

            holder.rowView.findViewById(R.id.bell_ico_iv).setAlpha(0.35f);

            ((ImageView) holder.rowView.findViewById(R.id.grpColor_iv)).setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.formButtonBackground));
            // The marker shows only on appointment rows with a known group. For done rows it uses
            // the neutral button background instead of the group drawable.
            if(row.isAppointment==false || row.groupId == -1)
            {
                holder.rowView.findViewById(R.id.grpColor_iv).setVisibility(View.GONE);
            }
            else
            {
                ((ImageView) holder.rowView.findViewById(R.id.grpColor_iv)).setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.formButtonBackground));
                holder.rowView.findViewById(R.id.grpColor_iv).setVisibility(View.VISIBLE);
            }
        }
        else
        {
            final int[] toBorrightenIds = {
                    R.id.dys_tv,
                    R.id.time_tv,
                    R.id.employee_tv,
                    R.id.title_tv,
                    R.id.row2_descr_tv,
                    R.id.row2_progress_tv,
                    R.id.bell_ico_iv
            };
            // Undone rows restore full opacity, since a recycled holder may last have shown a done
            // row.
            for (int rId : toBorrightenIds) holder.rowView.findViewById(rId).setAlpha(1.0f);

            // Rows due today get this content description on the day label.
            if(row.dayOffset == 0) ((TextView) holder.rowView.findViewById(R.id.dys_tv)).setContentDescription("td0");
            // Example: an offset of -3 takes colorPast, 0 takes colorToday, 1 takes colorSoon, and
            // 2 or more takes colorFuture.
            int color = (row.dayOffset == 0) ? colorToday : (row.dayOffset < 0) ? colorPast : (row.dayOffset < 2) ? colorSoon : colorFuture;
            ((TextView) holder.rowView.findViewById(R.id.dys_tv)).setTextColor(color);

            holder.rowView.setAnimation(null);
            // Today's rows get their own background; all other rows get the normal row background.
            holder.rowView.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, (row.dayOffset == 0) ? R.attr.todoRowBackgroundToday : R.attr.todoRowBackground));

            ((TextView) holder.rowView.findViewById(R.id.time_tv)).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textColor_r2));
            ((TextView) holder.rowView.findViewById(R.id.employee_tv)).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textColor_r5));
            ((TextView) holder.rowView.findViewById(R.id.title_tv)).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
            ((TextView) holder.rowView.findViewById(R.id.row2_descr_tv)).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textGray2Color));
            ((TextView) holder.rowView.findViewById(R.id.row2_progress_tv)).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textColor_r1));
            ((TextView) holder.rowView.findViewById(R.id.row2_progress_tv)).setAlpha(0.8f);

            // Undone appointment rows with a known group show that group's drawable from the map
            // loaded at construction.
            if(row.isAppointment==false || row.groupId == -1)
            {
                holder.rowView.findViewById(R.id.grpColor_iv).setVisibility(View.GONE);
            }
            else
            {
                ((ImageView) holder.rowView.findViewById(R.id.grpColor_iv)).setBackgroundResource(groupColors.get(row.groupId));
                holder.rowView.findViewById(R.id.grpColor_iv).setVisibility(View.VISIBLE);
            }
        }

        // Visibility of the title and employee views follows the text just set, so an empty label
        // or a row without an employee takes no space.
        if(((TextView)holder.rowView.findViewById(R.id.title_tv)).getText().toString().isEmpty())
            holder.rowView.findViewById(R.id.title_tv).setVisibility(View.GONE);
        else
            holder.rowView.findViewById(R.id.title_tv).setVisibility(View.VISIBLE);

        if(((TextView)holder.rowView.findViewById(R.id.employee_tv)).getText().toString().isEmpty())
            holder.rowView.findViewById(R.id.employee_tv).setVisibility(View.GONE);
        else
            holder.rowView.findViewById(R.id.employee_tv).setVisibility(View.VISIBLE);
    }

    /*
     * Bind row view to data
     * */
    @Override
    public void onBindViewHolder(TodoViewHolder holder, int position)
    {
        // Row data is re-read from the database on every bind. When createRowItem returns null,
        // binding stops here and the holder keeps whatever it showed before.
        TodoRow row = createRowItem(position);
        if(row == null) return;

        // reseting and do first assignements
        holder.rowView.findViewById(R.id.dys_tv).setVisibility(View.VISIBLE);
        // Visibility is reset first because holders are reused, and an earlier bind may have
        // hidden these views.
        holder.rowView.findViewById(R.id.time_tv).setVisibility(View.VISIBLE);
        holder.rowView.findViewById(R.id.grpColor_iv).setVisibility(View.VISIBLE);
        holder.rowView.findViewById(R.id.bell_ico_iv).setVisibility(View.VISIBLE);
        holder.rowView.findViewById(R.id.title_tv).setVisibility(View.VISIBLE);

        // Rows without a bell hide it. The checkbox listener below is detached before the stored
        // state is restored, so showing that state does not fire the handler and write to the
        // database.
        if(!row.showBell) holder.rowView.findViewById(R.id.bell_ico_iv).setVisibility(View.GONE);

        // setup check status
        suppressCheck = false;
        ((CheckBox)holder.rowView.findViewById(R.id.row_cb)).setOnCheckedChangeListener(null);
        ((CheckBox)holder.rowView.findViewById(R.id.row_cb)).setChecked(row.done);
        ((CheckBox)holder.rowView.findViewById(R.id.row_cb)).setOnCheckedChangeListener(
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The listener flips row.done rather than reading isChecked, then restyles the
                    // row. It stores done as 1 or 0, with a done timestamp of now or -1. The task
                    // id comes from the position captured at bind time.
                    row.done = !row.done;
                    applyRowStyle(holder, row);

                    ContentValues values = new ContentValues();
                    values.put(activity.getString( buttonView.isChecked() ? R.string.tc_todotask_done : R.string.tc_todotask_done), buttonView.isChecked()?1:0);
                    values.put(activity.getString(buttonView.isChecked() ? R.string.tc_todotask_done_ts : R.string.tc_todotask_done_ts), buttonView.isChecked()?System.currentTimeMillis():-1L);
                    TodoTaskDao.updateTask(todoItems.get(position).todoId, values, activity, db);

                    // after execute its marked as done, show confirmation dialog for deletion of processed item
                    if(buttonView.isChecked())
                    {
                        // add to history
                        String keyText;
                        // The ids are taken now: returning from the comment dialog reloads the list,
                        // so position may name another row when the confirmation is answered.
                        final long doneTodoId = todoItems.get(position).todoId, doneRsvId = todoItems.get(position).reservationId;
                        // Only ticking records history and asks about deletion; unticking just
                        // updates the task. Reservation rows get the reservation question, plain
                        // tasks the task question.
                        if(!(todoItems.get(position).reservationId == -1))
                        {
                            recordCompletion(todoItems.get(position).reservationId, todoItems.get(position).todoId);
                            keyText = activity.getString(R.string.text_DeleteRsvQ);
                        }
                        else
                        {
                            recordCompletion(-1, todoItems.get(position).todoId);
                            keyText = activity.getString(R.string.text_DeleteTaskQ);
                        }

                        // The question is shown for this row's checkbox, and the handler below
                        // acts only on the OK button.
                        ConfirmDialog.showConfirmDialog((CheckBox) holder.rowView.findViewById(R.id.row_cb), "?",
                                keyText,
                                new Handler.Callback() {
                                    // Runs when the question is answered. On OK it deletes the
                                    // reservation first if the row has one, then the task. It
                                    // removes the entry from this list only if that position still
                                    // holds the same task, then clicks the refresh button so the
                                    // list reloads. It returns false in every case.
                                    @Override
                                    public boolean handleMessage(Message msg)
                                    {
                                        // Any other button leaves the task marked done and still
                                        // in the list.
                                        if (msg.arg1 != R.id.ok_btn)
                                            return false;

                                        // if task is for reservation, delete reservation too
                                        if(!(doneRsvId == -1))
                                            ReservationDb.deleteById(doneRsvId, activity, db);

                                        // delete task
                                        TodoTaskDao.delete(doneTodoId, activity, db);

                                        // delete from array
                                        if(position < todoItems.size() && todoItems.get(position).todoId == doneTodoId) todoItems.remove(position);

                                        // try refreshing
                                        activity.findViewById(R.id.refresh_btn).performClick();

                                        return false;
                                    }
                                },
                                false
                        );
                    }
                }
            }
        );

        // row header on click
        holder.rowView.findViewById(R.id.row_hdr_ll).setOnClickListener(new View.OnClickListener() {
            // Toggles the expanded flag kept on the list entry, so the state survives rebinds
            // while this list is shown. It also records the position so only this row animates,
            // and notifyDataSetChanged then rebinds every row.
            @Override
            public void onClick(View v) {
                todoItems.get(position).setExpanded(!todoItems.get(position).isExpanded());
                expandedPosition = position;
                notifyDataSetChanged();
            }
        });

        // set basic values
        String daysNumText = "";
        // Day label example: an offset of 2 shows "+2", 0 shows "0" and -3 shows "-3".
        if(row.dayOffset > 0) daysNumText += "+";
        daysNumText += row.dayOffset;

        ((TextView)holder.rowView.findViewById(R.id.dys_tv)).setText(daysNumText);
        ((TextView)holder.rowView.findViewById(R.id.time_tv)).setText(row.timeText);
        ((TextView)holder.rowView.findViewById(R.id.employee_tv)).setText(row.employeeText);
        ((TextView)holder.rowView.findViewById(R.id.title_tv)).setText(row.titleText);

        // Expanded rows show the description and progress only when they are non-empty, and always
        // show the edit icon.
        if (todoItems.get(position).isExpanded())
        {
            if(row.descriptionText == null || row.descriptionText.isEmpty())
                holder.rowView.findViewById(R.id.row2_descr_tv).setVisibility(View.GONE);
            else
            {
                ((TextView)holder.rowView.findViewById(R.id.row2_descr_tv)).setText(row.descriptionText);
                holder.rowView.findViewById(R.id.row2_descr_tv).setVisibility(View.VISIBLE);
            }

            if(row.progressText == null || row.progressText.isEmpty())
                holder.rowView.findViewById(R.id.row2_progress_tv).setVisibility(View.GONE);
            else
            {
                ((TextView)holder.rowView.findViewById(R.id.row2_progress_tv)).setText(row.progressText);
                holder.rowView.findViewById(R.id.row2_progress_tv).setVisibility(View.VISIBLE);
            }

            holder.rowView.findViewById(R.id.row_edit_ico).setVisibility(View.VISIBLE);
            holder.rowView.findViewById(R.id.item_details_container_ll).setVisibility(View.VISIBLE);

            holder.rowView.findViewById(R.id.row_edit_ico).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Appointment rows open the appointment editor with the reservation id under
                    // request code 23047. Plain tasks open the task editor with the task,
                    // reservation and sub-item ids under 23042. Results return to the activity's
                    // onActivityResult under those codes.
                    Intent intent; int rc;
                    if (row.isAppointment)
                    {
                        intent = new Intent(activity, AddAppointmentActivity.class);
                        intent.putExtra("appointment_db_id", todoItems.get(position).reservationId);
                        rc = 23047;
                    }
                    else
                    {
                        intent = new Intent(activity, CreateTaskActivity.class);
                        intent.putExtra("td", todoItems.get(position).todoId);
                        intent.putExtra("rd", todoItems.get(position).reservationId);
                        intent.putExtra("sd", todoItems.get(position).subItemId);
                        rc = 23042;
                    }
                    activity.startActivityForResult(intent, rc);
                }
            });

            // Only the row just clicked fades its details in; other expanded rows show them at
            // once.
            if(expandedPosition == position)
                toggleDetails((LinearLayout)holder.rowView.findViewById(R.id.item_details_container_ll), true);
        }
        else
        {
            ((TextView)holder.rowView.findViewById(R.id.row2_descr_tv)).setText("");
            ((TextView)holder.rowView.findViewById(R.id.row2_progress_tv)).setText("");

            holder.rowView.findViewById(R.id.row_edit_ico).setVisibility(View.GONE);
            // The collapsed panel stays visible only on the row just clicked, so its fade-out can
            // play before the animation end hides it. Every other collapsed row hides the panel at
            // once.
            holder.rowView.findViewById(R.id.item_details_container_ll).setVisibility(View.VISIBLE);

            if(expandedPosition == position)
                toggleDetails((LinearLayout)holder.rowView.findViewById(R.id.item_details_container_ll), false);
            else
                holder.rowView.findViewById(R.id.item_details_container_ll).setVisibility(View.GONE);
        }

        // Styling runs last because it reads the texts set above.
        applyRowStyle(holder, row);
    }

    @Override
    public TodoViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The row layout's root must be a LinearLayout. It is inflated without attaching because
        // RecyclerView adds the view itself.
        LinearLayout row = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.todolist_row, parent, false);
        return new TodoViewHolder(row);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (todoItems == null)
            return 0;
        return todoItems.size();
    }

    /**
     * Fades a details panel in or out. Hiding sets a listener on the shared fade-out animation
     * that hides this container when the fade ends, replacing any listener set for an earlier row.
     * A show request with no fade-in animation falls through to the hide path.
     */
    public void toggleDetails(final LinearLayout container, boolean isShow)
    {
        Animation a;
        if (isShow && fadeInAnimation != null)
            a = fadeInAnimation;
        else
        {
            if (fadeOutAnimation == null)
                return;

            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    container.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });
            a = fadeOutAnimation;
        }

        container.startAnimation(a);
    }
}
