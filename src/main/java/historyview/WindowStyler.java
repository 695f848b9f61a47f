/*
 * Shows the details of one history row in views the calling activity already has in its layout.
 * applyStyle loads the row, chooses the reservation or task block from its start time, turns
 * stored ids into display names and hands every value to show. show fills a text view and hides it
 * when the text is null or empty, so only filled fields take space.
 */
package historyview;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import app.reservations.ui.ContactDao;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.DateFormatter;
import app.reservations.ui.EmployeeTable;
import app.reservations.ui.HistoryTable2;
import app.reservations.ui.ReservationDb;
import gmin.app.reservations.hr3.free.R;

/**
 * Fills the detail block of a history screen (the log's footer, the edit screen's header) for one
 * history row: the reservation fields (fotter_rsv_*) or the task fields (fotter_hist_td_*). The
 * other block is hidden, and so is every field without text.
 */
public class WindowStyler
{
    public void applyStyle(Activity activity, DatabaseHelper2 db, long historyId)
    {
        ContentValues v = HistoryTable2.getValuesById(historyId, activity, db);
        // With no such row nothing is changed, and the views keep whatever they showed before.
        if (v == null) return;

        // A start time of -1 marks a task row.
        boolean isReservation = v.getAsLong(activity.getString(R.string.tc_hist_rsv_from_ts)) != -1;
        activity.findViewById(R.id.fotter_rsv_info_ll).setVisibility(isReservation ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.fotter_td_info_ll).setVisibility(isReservation ? View.GONE : View.VISIBLE);

        String title = v.getAsString(activity.getString(R.string.tc_hist_title));
        String desc = v.getAsString(activity.getString(R.string.tc_hist_desc));
        String progress = v.getAsString(activity.getString(R.string.tc_hist_progress));
        if (isReservation)
        {
            String employee = v.getAsString(activity.getString(R.string.tc_hist_rsv_employee_text));
            // The employee column holds the employee's id.
            String empName = "";
            // Text that is not a whole number leaves the name empty, and show then hides the line.
            if (employee != null && employee.matches("-?\\d+"))
                empName = EmployeeTable.getDisplayName(Long.parseLong(employee), activity, db);
            // Names are joined one per line, skipping contacts that give no name; for example ids
            // resolving to "Ann", "" and "Bo" give "Ann\nBo".
            String names = "";
            for (long pId : ReservationDb.parseIds(v.getAsString(activity.getString(R.string.tc_hist_rsv_participants_text))))
            {
                String name = ContactDao.formatUserName(activity, db, pId, 2);
                if (name == null || name.isEmpty()) continue;
                if (!names.isEmpty()) names += "\n";
                names += name;
            }
            show(activity, R.id.fotter_rsv_employee_tv, empName);
            show(activity, R.id.fotter_rsv_rsv_label, v.getAsString(activity.getString(R.string.tc_hist_rsv_dur)));
            show(activity, R.id.fotter_rsv_title_tv, title);
            show(activity, R.id.fotter_rsv_participants_tv, names);
            show(activity, R.id.fotter_rsv_srvcs_tv, v.getAsString(activity.getString(R.string.tc_hist_rsv_services_text)));
            show(activity, R.id.fotter_rsv_descr_tv, desc);
            show(activity, R.id.fotter_rsv_progress_tv, progress);
        }
        else
        {
            String due = "";
            long dueTs = v.getAsLong(activity.getString(R.string.tc_hist_td_due_ts));
            // A due time of -1 leaves the text empty, so the due line is hidden.
            if (dueTs != -1)
            {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(dueTs);
                due = DateFormatter.formatDateTime(activity, cal);
            }
            show(activity, R.id.fotter_hist_td_due_date_tv, due);
            show(activity, R.id.fotter_hist_td_title_tv, title);
            show(activity, R.id.fotter_hist_td_desc_tv, desc);
            show(activity, R.id.fotter_hist_td_progress_tv, progress);
        }
    }

    /**
     * A null text is shown as empty and the view is hidden; any other text makes it visible.
     */
    private static void show(Activity activity, int viewId, String text)
    {
        TextView tv = activity.findViewById(viewId);
        tv.setText(text == null ? "" : text);
        tv.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
