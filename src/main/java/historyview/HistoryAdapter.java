/*
 * Binds each history entry to a row view and keeps the user's ticked rows in selectedIds, keyed by
 * history id so the selection survives view recycling. The first row field decides the kind: a
 * reservation uses its stored start time, while a task's due time is read from the history table
 * on each bind. Ticking a box only changes selectedIds, which the log reads through getSelectedIds
 * and hasSelection. A tap on the row header passes the id to the activity's showFooter.
 */
package historyview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;

import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.DateFormatter;
import app.reservations.ui.HistoryTable2;
import app.reservations.ui.ThemeUtils;
import gmin.app.reservations.hr3.free.R;
import gmin.app.reservations.hr3.free.history.ActHistoryLog;

/**
 * Rows of the history log: a select box, the date (reservation start, or due date for a task: the
 * dates the log's period filter and the history timeline use), an icon for reservation or task,
 * the title and the shortened closing comment. A tap on a row opens its details in the log's footer.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.RowHolder>
{
    private final ActHistoryLog activity;
    private final DatabaseHelper2 db;
    private final ArrayList<CacheAppointmentButton> items;
    /**
     * Keyed by history id, not position; a duplicate tick is ignored and the order of ticking is
     * kept.
     */
    private final LinkedHashSet<Long> selectedIds = new LinkedHashSet<>();

    public static class RowHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout row;

        public RowHolder(LinearLayout v)
        {
            super(v);
            row = v;
        }
    }

    public HistoryAdapter(ActHistoryLog activity, DatabaseHelper2 db, ArrayList<CacheAppointmentButton> items)
    {
        this.activity = activity;
        this.db = db;
        this.items = items;
    }

    public Iterable<Long> getSelectedIds()
    {
        // Returns a copy, so the caller can iterate while the selection keeps changing.
        return new ArrayList<>(selectedIds);
    }

    public boolean hasSelection()
    {
        return !selectedIds.isEmpty();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new RowHolder((LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_log_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position)
    {
        final CacheAppointmentButton item = items.get(position);
        // The entry's constructor turns a missing start into -1, so -1 marks a task row.
        boolean isReservation = item.rsvFromTs != -1;

        Calendar cal = Calendar.getInstance();
        // Task rows cost a database read on every bind to fetch the due time.
        cal.setTimeInMillis(isReservation ? item.rsvFromTs : HistoryTable2.getValuesById(item.id, activity, db)
                .getAsLong(activity.getString(R.string.tc_hist_td_due_ts)));
        ((TextView) holder.row.findViewById(R.id.row_date_tv)).setText(DateFormatter.formatDayMonthYear(activity, cal));
        ((ImageView) holder.row.findViewById(R.id.row_ico)).setImageResource(ThemeUtils.getThemeResourceId(activity,
                isReservation ? R.attr.ic_go2cal_drawable : R.attr.ic_tdl_tasksonly_drawable));
        ((TextView) holder.row.findViewById(R.id.row_title_tv)).setText(item.title);

        TextView commentTv = holder.row.findViewById(R.id.row2_closing_comment_tv);
        commentTv.setText(item.shortComment);
        // A null or empty comment hides its line instead of leaving a blank gap.
        commentTv.setVisibility(item.shortComment == null || item.shortComment.isEmpty() ? View.GONE : View.VISIBLE);

        CheckBox cb = holder.row.findViewById(R.id.row_cb);
        // The recycled box still holds the previous item's listener; removing it first stops
        // setChecked from changing that item's selection.
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(selectedIds.contains(item.id));
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked) selectedIds.add(item.id);
                else selectedIds.remove(item.id);
            }
        });

        // Only the header area opens the footer, so ticking the box does not.
        holder.row.findViewById(R.id.row_hdr_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                activity.showFooter(item.id);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }
}
