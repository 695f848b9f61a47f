/*
 * Shows a scrolling list of history records, one row per TimelineEntry, each filled by looking up
 * the entry's reservationId in HistoryTable2. A reservation row and a to-do row share one layout,
 * and isReservation picks which views are filled and which are hidden. Tapping a row header flips
 * the entry's expanded flag, stores that row in expandedPosition and rebinds every row. On rebind,
 * an expanded row shows an edit icon that opens ActEditHistoryEntry and a detail footer filled by
 * bindFooter. Only the last tapped row fades in or out through toggleDetails, and the expanded
 * flag lives in the shared entries list so it survives view recycling.
 */
package app.timeline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gmin.app.reservations.hr3.free.R;
import gmin.app.reservations.hr3.free.history.ActEditHistoryEntry;
import gmin.app.reservations.hr3.free.timeline_rsv.ActTimeLineRsv;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.reservations.ui.ContactDao;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.DateFormatter;
import app.reservations.ui.EmployeeTable;
import app.reservations.ui.HistoryTable2;
import app.reservations.ui.ReservationDb;
import app.reservations.ui.ThemeUtils;

public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.TimelineViewHolder>
{

    /**
     * Kept by reference, not copied, so the caller's list and these entries are the same objects;
     * a null list makes the adapter report zero rows.
     */
    private ArrayList<TimelineEntry> entries;
    private Activity activity;
    /**
     * Passed through to every lookup (HistoryTable2, EmployeeTable, ContactDao) so they can read
     * the same store.
     */
    private DatabaseHelper2 settings;
    public static class TimelineViewHolder extends RecyclerView.ViewHolder
    {

        /**
         * Root of the inflated timeline_row_rsv layout; child views are not cached and are found
         * with findViewById on every bind.
         */
        public LinearLayout rowLayout;

        public TimelineViewHolder(LinearLayout v) {
            super(v);
            rowLayout = v;
        }
    }

    /**
     * Row whose header was tapped most recently, and the only row that animates on bind; it starts
     * as NO_POSITION, so nothing animates until the first tap.
     */
    private int expandedPosition = RecyclerView.NO_POSITION;

    public TimelineAdapter(ActTimeLineRsv _zis, DatabaseHelper2 settings, ArrayList<TimelineEntry> entries)
    {
        activity=_zis;
        this.settings= settings;
        this.entries = entries;
        // Both animations are built once and shared by every row: fade in from alpha 0 to 1 over
        // 300 ms, fade out from 1 to 0 over 120 ms.
        showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setDuration(300);
        // Set a listener for the animation
        showAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The hide animation gets its listener later in toggleDetails, because the listener must
        // know which container to hide.
        hideAnimation = new AlphaAnimation(1.0f, 0.0f);
        hideAnimation.setDuration(120);
    }

    /**
     * Fills the detail footer of an expanded row from the history record; if the lookup returns
     * null it returns early and changes none of the footer views.
     */
    private void bindFooter(TimelineViewHolder holder, int position)
    {
        ContentValues hValues =
                HistoryTable2.getValuesById(entries.get(position).reservationId, activity, settings);
        if (hValues==null) return;

        Calendar cal = Calendar.getInstance();
        // The completion timestamp is in milliseconds and is shown as a day-month-year date; the
        // date view is always made visible here.
        cal.setTimeInMillis(hValues.getAsLong(activity.getString(R.string.tc_hist_complete_ts)));
        ((TextView) holder.rowLayout.findViewById(R.id.row2_completed_date_tv)).setText(
                DateFormatter.formatDayMonthYear(activity, cal));
        (holder.rowLayout.findViewById(R.id.row2_completed_date_tv)).setVisibility(View.VISIBLE);
        // Null or empty text clears and hides its view, other text is shown; every optional footer
        // field below follows this same rule.
        String cmt= hValues.getAsString(activity.getString(R.string.tc_hist_closing_comment));
        if (cmt==null || cmt.isEmpty())
        {
            ((TextView) holder.rowLayout.findViewById(R.id.row2_closing_comment_tv)).setText("");
            (holder.rowLayout.findViewById(R.id.row2_closing_comment_tv)).setVisibility(View.GONE);
        }
        else
        {
            ((TextView) holder.rowLayout.findViewById(R.id.row2_closing_comment_tv)).setText(cmt);
            (holder.rowLayout.findViewById(R.id.row2_closing_comment_tv)).setVisibility(View.VISIBLE);
        }

        // Reservations fill the fotter_rsv_* views and show fotter_rsv_info_ll while hiding
        // fotter_td_info_ll; to-do rows do the reverse, so one of the two blocks is visible.
        if (entries.get(position).isReservation)
        {
            // The employee column is read as a string and parsed with Long.valueOf before the
            // display-name lookup.
            String empName=EmployeeTable.getDisplayName(
                    Long.valueOf(hValues.getAsString(activity.getString(R.string.tc_hist_rsv_employee_text))),activity,settings);
            if (empName==null || empName.isEmpty())
            {
                ((TextView) holder.rowLayout.findViewById(R.id.fotter_rsv_employee_tv)).setText("");
                (holder.rowLayout.findViewById(R.id.fotter_rsv_employee_tv)).setVisibility(View.GONE);
            }
            else
            {
                ((TextView) holder.rowLayout.findViewById(R.id.fotter_rsv_employee_tv)).setText(empName);
                (holder.rowLayout.findViewById(R.id.fotter_rsv_employee_tv)).setVisibility(View.VISIBLE);
            }
            cal.setTimeInMillis(hValues.getAsLong(activity.getString(R.string.tc_hist_rsv_from_ts)));
            // The duration caption is shown as stored and made visible with no empty check, unlike
            // the other fields.
            String rsvCaption=hValues.getAsString(activity.getString(R.string.tc_hist_rsv_dur));
            ((TextView) holder.rowLayout.findViewById(R.id.fotter_rsv_rsv_label)).setText(rsvCaption);
            (holder.rowLayout.findViewById(R.id.fotter_rsv_rsv_label)).setVisibility(View.VISIBLE);
            String ctext=hValues.getAsString(activity.getString(R.string.tc_hist_title));
            if (ctext==null || ctext.isEmpty())
            {
                ((TextView) holder.rowLayout.findViewById(R.id.fotter_rsv_title_tv)).setText("");
                (holder.rowLayout.findViewById(R.id.fotter_rsv_title_tv)).setVisibility(View.GONE);
            }
            else
            {
                ((TextView) holder.rowLayout.findViewById(R.id.fotter_rsv_title_tv)).setText(ctext);
                (holder.rowLayout.findViewById(R.id.fotter_rsv_title_tv)).setVisibility(View.VISIBLE);
            }
            // Builds the head-count line. For example, 2 adults and 1 child gives "<AdultsC>  2 /
            // <ChildrenC>  1", 2 adults and 0 children gives "<AdultsC>  2", and 0 of both leaves
            // the string empty so the view is hidden.
            String acStr = "";
            if (hValues.getAsInteger(activity.getString(R.string.tc_hist_rsv_adults_cnt)) > 0)
                acStr = activity.getString(R.string.text_AdultsC) + "  " + hValues.getAsString(activity.getString(R.string.tc_hist_rsv_adults_cnt));
            if (hValues.getAsInteger(activity.getString(R.string.tc_hist_rsv_children_cnt)) > 0)
            {
                // The " / " separator is added only when an adults part was written before the
                // children part.
                if (!acStr.isEmpty()) acStr += " / ";
                acStr += activity.getString(R.string.text_ChildrenC) + "  " + hValues.getAsString(activity.getString(R.string.tc_hist_rsv_children_cnt));
            }
            if (acStr.isEmpty())
            {
                ((TextView) holder.rowLayout.findViewById(R.id.fotter_rsv_adults_children_tv)).setText("");
                (holder.rowLayout.findViewById(R.id.fotter_rsv_adults_children_tv)).setVisibility(View.GONE);
            }
            else
            {
                ((TextView) holder.rowLayout.findViewById(R.id.fotter_rsv_adults_children_tv)).setText(acStr);
                (holder.rowLayout.findViewById(R.id.fotter_rsv_adults_children_tv)).setVisibility(View.VISIBLE);
            }
            String pStr = hValues.getAsString(activity.getString(R.string.tc_hist_rsv_participants_text));
            if (pStr==null || pStr.isEmpty())
            {
                ((TextView) holder.rowLayout.findViewById(R.id.fotter_rsv_participants_tv)).setText("");
                (holder.rowLayout.findViewById(R.id.fotter_rsv_participants_tv)).setVisibility(View.GONE);
            }
            else
            {
                String outStr="";
                // The participants text is parsed into ids. Each id is turned into a name with
                // mode 2, null and empty names are skipped, and the rest are joined with newlines.
                // For example, ids 5, 7 and 9 where 7 has no name give "name5\nname9"; if every
                // name is skipped the view is shown but empty.
                List<Long> pList = ReservationDb.parseIds(hValues.getAsString(activity.getString(R.string.tc_hist_rsv_participants_text)));
                for(long pId : pList)
                {
                    String uname = ContactDao.formatUserName(activity,settings,pId, 2);
                    if (uname==null) uname="";
                    if (!uname.isEmpty())
                    {
                        if (!outStr.isEmpty()) outStr+="\n";
                        outStr+=uname;
                    }
                }
                ((TextView) holder.rowLayout.findViewById(R.id.fotter_rsv_participants_tv)).setText(outStr);
                (holder.rowLayout.findViewById(R.id.fotter_rsv_participants_tv)).setVisibility(View.VISIBLE);
            }
            // srcStr is reused in turn for resource, services, description and progress, and each
            // one follows the same null-or-empty hide rule.
            String srcStr = hValues.getAsString(activity.getString(R.string.tc_hist_rsv_resource_text));
            if (srcStr==null || srcStr.isEmpty())
            {
                ((TextView) holder.rowLayout.findViewById(R.id.fotter_rsv_resource_tv)).setText("");
                (holder.rowLayout.findViewById(R.id.fotter_rsv_resource_tv)).setVisibility(View.GONE);
            }
            else
            {
                ((TextView) holder.rowLayout.findViewById(R.id.fotter_rsv_resource_tv)).setText(srcStr);
                (holder.rowLayout.findViewById(R.id.fotter_rsv_resource_tv)).setVisibility(View.VISIBLE);
            }
            srcStr = hValues.getAsString(activity.getString(R.string.tc_hist_rsv_services_text));
            if (srcStr==null || srcStr.isEmpty())
            {
                ((TextView) holder.rowLayout.findViewById(R.id.fotter_rsv_srvcs_tv)).setText("");
                (holder.rowLayout.findViewById(R.id.fotter_rsv_srvcs_tv)).setVisibility(View.GONE);
            }
            else
            {
                ((TextView) holder.rowLayout.findViewById(R.id.fotter_rsv_srvcs_tv)).setText(srcStr);
                (holder.rowLayout.findViewById(R.id.fotter_rsv_srvcs_tv)).setVisibility(View.VISIBLE);
            }
            srcStr = hValues.getAsString(activity.getString(R.string.tc_hist_desc));
            if (srcStr==null || srcStr.isEmpty())
            {
                ((TextView) holder.rowLayout.findViewById(R.id.fotter_rsv_descr_tv)).setText("");
                (holder.rowLayout.findViewById(R.id.fotter_rsv_descr_tv)).setVisibility(View.GONE);
            }
            else
            {
                ((TextView) holder.rowLayout.findViewById(R.id.fotter_rsv_descr_tv)).setText(srcStr);
                (holder.rowLayout.findViewById(R.id.fotter_rsv_descr_tv)).setVisibility(View.VISIBLE);
            }
            srcStr=hValues.getAsString(activity.getString(R.string.tc_hist_progress));
            if (srcStr==null || srcStr.isEmpty())
            {
                ((TextView) holder.rowLayout.findViewById(R.id.fotter_rsv_progress_tv)).setText("");
                (holder.rowLayout.findViewById(R.id.fotter_rsv_progress_tv)).setVisibility(View.GONE);
            }
            else
            {
                ((TextView) holder.rowLayout.findViewById(R.id.fotter_rsv_progress_tv)).setText(srcStr);
                (holder.rowLayout.findViewById(R.id.fotter_rsv_progress_tv)).setVisibility(View.VISIBLE);
            }
            (holder.rowLayout.findViewById(R.id.fotter_td_info_ll)).setVisibility(View.GONE);
            (holder.rowLayout.findViewById(R.id.fotter_rsv_info_ll)).setVisibility(View.VISIBLE);
        }
        else
        {
            // A due timestamp of -1 marks a task with no due date, and the due-date view is then
            // cleared and hidden without formatting anything.
            if (hValues.getAsLong(activity.getString(R.string.tc_hist_td_due_ts))!=-1)
            {
                cal.setTimeInMillis(hValues.getAsLong(activity.getString(R.string.tc_hist_td_due_ts)));
                cal.setTimeInMillis(hValues.getAsLong(activity.getString(R.string.tc_hist_td_due_ts)));
                // The due date is formatted with both date and time, unlike the day-only
                // completion date above.
                String dueStr= DateFormatter.formatDateTime(activity,cal);
                if (dueStr==null || dueStr.isEmpty())
                {
                    ((TextView) holder.rowLayout.findViewById(R.id.fotter_hist_td_due_date_tv)).setText("");
                    ((TextView) holder.rowLayout.findViewById(R.id.fotter_hist_td_due_date_tv)).setVisibility(View.GONE);
                }
                else
                {
                    ((TextView) holder.rowLayout.findViewById(R.id.fotter_hist_td_due_date_tv)).setText(dueStr);
                    ((TextView) holder.rowLayout.findViewById(R.id.fotter_hist_td_due_date_tv)).setVisibility(View.VISIBLE);
                }
            }
            else
            {
                ((TextView) holder.rowLayout.findViewById(R.id.fotter_hist_td_due_date_tv)).setText("");
                ((TextView) holder.rowLayout.findViewById(R.id.fotter_hist_td_due_date_tv)).setVisibility(View.GONE);
            }
            // The to-do branch reads the same title, description and progress columns as the
            // reservation branch but writes them into the fotter_hist_td_* views.
            String title = hValues.getAsString(activity.getString(R.string.tc_hist_title));
            if (title==null || title.isEmpty())
            {
                ((TextView) holder.rowLayout.findViewById(R.id.fotter_hist_td_title_tv)).setText("");
                ((TextView) holder.rowLayout.findViewById(R.id.fotter_hist_td_title_tv)).setVisibility(View.GONE);
            }
            else
            {
                ((TextView) holder.rowLayout.findViewById(R.id.fotter_hist_td_title_tv)).setText(title);
                ((TextView) holder.rowLayout.findViewById(R.id.fotter_hist_td_title_tv)).setVisibility(View.VISIBLE);
            }
            String desc = hValues.getAsString(activity.getString(R.string.tc_hist_desc));
            if (desc==null || desc.isEmpty())
            {
                ((TextView) holder.rowLayout.findViewById(R.id.fotter_hist_td_desc_tv)).setText("");
                ((TextView) holder.rowLayout.findViewById(R.id.fotter_hist_td_desc_tv)).setVisibility(View.GONE);
            }
            else
            {
                ((TextView) holder.rowLayout.findViewById(R.id.fotter_hist_td_desc_tv)).setText(desc);
                ((TextView) holder.rowLayout.findViewById(R.id.fotter_hist_td_desc_tv)).setVisibility(View.VISIBLE);
            }

            String progress = hValues.getAsString(activity.getString(R.string.tc_hist_progress));
            if (progress==null || progress.isEmpty())
            {
                ((TextView) holder.rowLayout.findViewById(R.id.fotter_hist_td_progress_tv)).setText("");
                ((TextView) holder.rowLayout.findViewById(R.id.fotter_hist_td_progress_tv)).setVisibility(View.GONE);
            }
            else
            {
                ((TextView) holder.rowLayout.findViewById(R.id.fotter_hist_td_progress_tv)).setText(progress);
                ((TextView) holder.rowLayout.findViewById(R.id.fotter_hist_td_progress_tv)).setVisibility(View.VISIBLE);
            }
            (holder.rowLayout.findViewById(R.id.fotter_rsv_info_ll)).setVisibility(View.GONE);
            (holder.rowLayout.findViewById(R.id.fotter_td_info_ll)).setVisibility(View.VISIBLE);

        }


    }

    @Override
    public int getItemCount() {
        // A null list counts as an empty timeline instead of failing.
        if (entries == null) {
            return 0;
        }
        return entries.size();
    }

    /**
     * A single shared instance each, so any row that animates uses these same two objects.
     */
    Animation showAnimation;
    Animation hideAnimation;
    private boolean animationsEnabled = false;

    /**
     * Expanding plays the fade-in on a container that the caller has already made visible.
     * Collapsing fades out first and sets the container to GONE only when the animation ends, so
     * it stays on screen while it fades.
     */
    public void toggleDetails(LinearLayout llContainer, boolean isExpanded) {
        if (isExpanded && showAnimation != null) {
            llContainer.startAnimation(showAnimation);
            return;
        }
        // collapsing (or no show animation): fade out, then hide the container
        if (hideAnimation == null) {
            return;
        }
        // The listener is replaced on every collapse because hideAnimation is shared; its end
        // hides the container from the latest call.
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llContainer.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        llContainer.startAnimation(hideAnimation);

    }

    /**
     * Binding runs in this order: reset the header views, pick the icon, fill the header from the
     * history record, set the date, attach the header click listener, then apply the expanded or
     * collapsed state.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final TimelineViewHolder holder, @SuppressLint("RecyclerView") final int position)
    {

        (holder.rowLayout.findViewById(R.id.row_date_tv)).setVisibility(View.VISIBLE);
        (holder.rowLayout.findViewById(R.id.row_title_tv)).setVisibility(View.VISIBLE);
        Calendar cal = Calendar.getInstance();
        // To-do rows hide the three reservation-only header views here, while reservation rows set
        // each of them below from its own field.
        if (entries.get(position).isReservation)
            ((ImageView)holder.rowLayout.findViewById(R.id.row_ico)).setImageResource(ThemeUtils.getThemeResourceId(activity,R.attr.ic_go2cal_drawable));
        else
        {
            ((ImageView)holder.rowLayout.findViewById(R.id.row_ico)).setImageResource(ThemeUtils.getThemeResourceId(activity,R.attr.ic_tdl_tasksonly_drawable));
            (holder.rowLayout.findViewById(R.id.row_rsv_resource_tv)).setVisibility(View.GONE);
            (holder.rowLayout.findViewById(R.id.row_rsv_participants_tv)).setVisibility(View.GONE);
            (holder.rowLayout.findViewById(R.id.row_rsv_employee_tv)).setVisibility(View.GONE);
        }

        // If the record is missing or empty, the title and reservation fields keep whatever the
        // recycled view last held; the date is still set below.
        ContentValues hValues =
                HistoryTable2.getValuesById(entries.get(position).reservationId, activity, settings);
        if (hValues!=null && hValues.size()>0)
        {
            ((TextView) holder.rowLayout.findViewById(R.id.row_title_tv)).setText(
                    hValues.getAsString(activity.getString(R.string.tc_hist_title)));
            // The reservation header uses the same null-or-empty rule and participant-name joining
            // as the footer, but writes to the row_rsv_* views.
            if (entries.get(position).isReservation)
            {
                String srcStr= hValues.getAsString(activity.getString(R.string.tc_hist_rsv_resource_text));
                if (srcStr==null || srcStr.isEmpty())
                {
                    ((TextView) holder.rowLayout.findViewById(R.id.row_rsv_resource_tv)).setText("");
                    (holder.rowLayout.findViewById(R.id.row_rsv_resource_tv)).setVisibility(View.GONE);
                }
                else
                {
                    ((TextView) holder.rowLayout.findViewById(R.id.row_rsv_resource_tv)).setText(srcStr);
                    (holder.rowLayout.findViewById(R.id.row_rsv_resource_tv)).setVisibility(View.VISIBLE);
                }

                String pStr= hValues.getAsString(
                        activity.getString(R.string.tc_hist_rsv_participants_text));
                if (pStr==null || pStr.isEmpty())
                {
                    ((TextView) holder.rowLayout.findViewById(R.id.row_rsv_participants_tv)).setText("");
                    (holder.rowLayout.findViewById(R.id.row_rsv_participants_tv)).setVisibility(View.GONE);
                }
                else
                {
                    String outStr="";
                    List<Long> pList = ReservationDb.parseIds(hValues.getAsString(
                            activity.getString(R.string.tc_hist_rsv_participants_text)));
                    for(long pId : pList)
                    {
                        String uname = ContactDao.formatUserName(activity,settings,pId,2);
                        if (uname==null) uname="";
                        if (!uname.isEmpty())
                        {
                            if (!outStr.isEmpty()) outStr+="\n";
                            outStr+=uname;
                        }
                    }
                    ((TextView) holder.rowLayout.findViewById(R.id.row_rsv_participants_tv)).setText(outStr);
                    (holder.rowLayout.findViewById(R.id.row_rsv_participants_tv)).setVisibility(View.VISIBLE);
                }

                // The employee id column is parsed with Long.valueOf before the lookup, as in
                // bindFooter.
                String empName=EmployeeTable.getDisplayName(
                        Long.valueOf(hValues.getAsString(activity.getString(R.string.tc_hist_rsv_employee_text))),activity,settings);
                if (empName==null || empName.isEmpty())
                {
                    ((TextView) holder.rowLayout.findViewById(R.id.row_rsv_employee_tv)).setText("");
                    (holder.rowLayout.findViewById(R.id.row_rsv_employee_tv)).setVisibility(View.GONE);
                }
                else
                {
                    ((TextView) holder.rowLayout.findViewById(R.id.row_rsv_employee_tv)).setText(empName);
                    (holder.rowLayout.findViewById(R.id.row_rsv_employee_tv)).setVisibility(View.VISIBLE);
                }


            }
        }
        // The header date comes from the entry's own timestamp, not from the history record.
        cal.setTimeInMillis(entries.get(position).timestamp);
        ((TextView) holder.rowLayout.findViewById(R.id.row_date_tv)).setText(DateFormatter.formatDayMonthYear(activity, cal));


         // A new listener is attached on every bind and captures this bind's position.
         holder.rowLayout.findViewById(R.id.row_hdr_ll).setOnClickListener(  new View.OnClickListener()
         {
             @Override
             public void onClick(View view)
             {
                 // Flips the stored flag, marks this row as the one to animate, and rebinds every
                 // row so each redraws in its current state.
                 entries.get(position).expanded = !entries.get(position).expanded;
                 expandedPosition = position;
                 notifyDataSetChanged();

             }
         });

        // An expanded row shows the edit icon, fills the footer and makes the container visible
        // before any fade-in starts.
        if (entries.get(position).expanded)
        {
            (holder.rowLayout.findViewById(R.id.row_edit_ico)).setVisibility(View.VISIBLE);
            (holder.rowLayout.findViewById(R.id.row_edit_ico)).setOnClickListener(new  View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The edit screen receives the entry's reservationId under the "id" extra, and
                    // its result comes back to the hosting activity with request code 9301.
                    Intent intent = new Intent(activity, ActEditHistoryEntry.class);
                    intent.putExtra("id", entries.get(position).reservationId);
                    activity.startActivityForResult(intent, 9301);

                }
            });

            bindFooter(holder, position);
            (holder.rowLayout.findViewById(R.id.item_details_container_ll)).setVisibility(View.VISIBLE);
            // expandedPosition stays set until another header is tapped, so a later rebind of this
            // row, such as after scrolling, plays the fade-in again.
            if (expandedPosition == position)
            {
                toggleDetails((LinearLayout) holder.rowLayout.findViewById(R.id.item_details_container_ll), true);
            }
        }
        else
        {

            (holder.rowLayout.findViewById(R.id.row_edit_ico)).setVisibility(View.GONE);



            // A collapsing tapped row keeps its container as it is and lets toggleDetails fade it
            // out and then hide it, while any other collapsed row is hidden at once.
            if (expandedPosition == position)
            {
                toggleDetails((LinearLayout) (holder.rowLayout.findViewById(R.id.item_details_container_ll)), false);
            }
            else
            {
                (holder.rowLayout.findViewById(R.id.item_details_container_ll)).setVisibility(View.GONE);
            }
        }
    }


    /**
     * Inflates with attachToRoot false so RecyclerView can attach the row itself; the layout root
     * must be a LinearLayout for the cast, and there is a single view type.
     */
    @Override
    public TimelineAdapter.TimelineViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        LinearLayout rlView = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_row_rsv, parent, false);
        return new TimelineAdapter.TimelineViewHolder(rlView);
    }
}
