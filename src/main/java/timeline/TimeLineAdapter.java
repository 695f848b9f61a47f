/*
 * Displays timeline entries in a RecyclerView as rows with a date, a name and a collapsible
 * description. Tapping a row header flips that entry's expanded flag, records the row as
 * expandedPosition and rebinds every row. During binding, only that recorded row animates its
 * description, while other rows simply show or hide it. An expanded row also shows an edit icon
 * that opens the entry editor for a result. The entry list is a static field, so all adapter
 * instances share it and each constructor call replaces it.
 */
package timeline;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import gmin.app.reservations.hr3.free.timeline.ActTimeLine;
import gmin.app.reservations.hr3.free.timeline.ActTimeLineEntryEdit;

import java.util.ArrayList;
import java.util.Calendar;

import app.reservations.ui.DateFormatter;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.ThemeUtils;

public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineAdapter.RowHolder>
{
  Animation showAnimation;
  Animation hideAnimation;
  private boolean animating = false;
  private DatabaseHelper2 source;
  private Activity activity;
  /**
   * Static, so every adapter reads the list most recently passed to a constructor; the reference
   * is stored as is, and a null list makes getItemCount return 0.
   */
  private static ArrayList<TimeLineEntry> items;
  /**
   * Row most recently toggled by a header click, -1 before any click; it is not reset after its
   * animation runs and stays set until another header is clicked.
   */
  private int expandedPosition = -1;
  private long parentId;

  public TimeLineAdapter(ActTimeLine activity1, DatabaseHelper2 dataSource, ArrayList<TimeLineEntry> data, long parentId)
  {
    activity = activity1;
    source = dataSource;
    items   = data;
    this.parentId = parentId;

    // The fade-in for expanding lasts 300 ms; the fade-out below lasts 120 ms.
    showAnimation = new AlphaAnimation(0.0f, 1.0f);
    showAnimation.setDuration(300);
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
      public void onAnimationRepeat(Animation animation)
      {
      }
    });
    hideAnimation = new AlphaAnimation(1.0f, 0.0f);
    hideAnimation.setDuration(120);
  }


  @Override
  public int getItemCount()
  {
    if(items == null) return 0;
    return items.size();
  }


  // Fades the description in, otherwise fades it out and hides it afterwards
  public void animateDescription(final LinearLayout ll, boolean fade_in)
  {
    // If fade_in is true but showAnimation is null, the hide branch runs instead. The hide
    // listener is reassigned on each fade-out, so the container passed in this call is the one set
    // to GONE when the fade ends.
    final Animation a;
    if(fade_in && showAnimation != null)
    {
      a = showAnimation;
    }
    else
    {
      if(hideAnimation == null) return;
      a = hideAnimation;
      hideAnimation.setAnimationListener(new Animation.AnimationListener()
      {
        @Override
        public void onAnimationStart(Animation animation)
        {
        }
        @Override
        public void onAnimationEnd(Animation animation)
        {
          ll.setVisibility(View.GONE);
        }
        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }
      });
    }
    ll.startAnimation(a);
  }


  @SuppressLint ("ClickableViewAccessibility")
  @Override
  public void onBindViewHolder(TimeLineAdapter.RowHolder row, @SuppressLint ("RecyclerView") int position)
  {
    row.row.findViewById(R.id.date_tv).setVisibility(View.VISIBLE);
    row.row.findViewById(R.id.item_name_tv).setVisibility(View.VISIBLE);
    Calendar c = Calendar.getInstance();

    ((ImageView)row.row.findViewById(R.id.row_ico)).setImageResource(ThemeUtils.getThemeResourceId(activity, R.attr.ic_go2cal_drawable));
    // The entry's millisecond timestamp goes into a Calendar so DateFormatter can print day, month
    // and year.
    c.setTimeInMillis(items.get(position).timeMillis);
    ((TextView)row.row.findViewById(R.id.date_tv)).setText(DateFormatter.formatDayMonthYear(activity, c));
    ((TextView)row.row.findViewById(R.id.item_name_tv)).setText(items.get(position).name);
    ((TextView)row.row.findViewById(R.id.item_descr_tv)).setText(items.get(position).description);

  // The listener uses this bind's position; notifyDataSetChanged then rebinds all rows, which
  // re-read the flipped flag, and only the clicked row animates.
  row.row.findViewById(R.id.row_hdr_ll).setOnClickListener(new View.OnClickListener()
   {
    @Override
    public void onClick(View v)
    {
        items.get(position).expanded = !items.get(position).expanded;
        expandedPosition = position;

        notifyDataSetChanged();
    }
   });

    if (items.get(position).expanded)
    {
        row.row.findViewById(R.id.row_edit_ico).setVisibility(View.VISIBLE);
        row.row.findViewById(R.id.row_edit_ico).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(activity, ActTimeLineEntryEdit.class);
                intent.putExtra("pi", parentId);
                intent.putExtra("id", items.get(position).id);
                // Request code 9301 marks this edit request when the activity gets its result; the
                // extras carry the parent id as pi and the entry id as id.
                activity.startActivityForResult(intent, 9301);
            }
        });
        // Made visible before the fade-in starts so the animation has a visible view to fade.
        row.row.findViewById(R.id.item_descr_container_ll).setVisibility(View.VISIBLE);
        if (expandedPosition == position) animateDescription((LinearLayout)row.row.findViewById(R.id.item_descr_container_ll), true);
    }
    else
    {
        row.row.findViewById(R.id.row_edit_ico).setVisibility(View.GONE);

        View v = row.row.findViewById(R.id.item_descr_container_ll);
        // Only the toggled row fades out, and its container is hidden when the fade ends; other
        // collapsed rows are hidden at once.
        if (expandedPosition == position) animateDescription((LinearLayout)v, false);
        else v.setVisibility(View.GONE);
    }

  }

  @Override
  public TimeLineAdapter.RowHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      // attachToRoot is false because RecyclerView adds the row view to the list itself.
      LinearLayout ll = (LinearLayout)inflater.inflate(R.layout.timeline_row, parent, false);
      TimeLineAdapter.RowHolder rh = new TimeLineAdapter.RowHolder(ll);
      return rh;
  }
  /**
   * Holds the row's root layout; child views are looked up by id on every bind.
   */
  public static class RowHolder extends RecyclerView.ViewHolder
  {
    public LinearLayout row;
    public RowHolder(LinearLayout v)
    {
      super(v);
      row = v;
    }
  }

}
