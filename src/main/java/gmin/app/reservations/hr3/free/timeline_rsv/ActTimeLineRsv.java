/*
 * Lists the history entries whose times fall between a start date and an end date, and lets the
 * user change either date through a date picker or open the history log. onCreate sets up the ads,
 * the database helper, a default range from 20 days before today to 20 days after it, and the
 * click listeners. onStart and each accepted picker or log result rebuild the list through
 * refreshRows. The two range calendars feed the header labels, the picker launches and the range
 * query, so onCreate must set them before any label update or query runs.
 */
package gmin.app.reservations.hr3.free.timeline_rsv;

import app.timeline.TimelineAdapter;
import app.timeline.TimelineEntry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import gmin.app.reservations.hr3.free.DatePickerAct;
import gmin.app.reservations.hr3.free.R;
import gmin.app.reservations.hr3.free.history.ActHistoryLog;

import java.util.ArrayList;
import java.util.Calendar;

import app.reservations.ui.AdConsentManager;
import app.reservations.ui.DateFormatter;
import app.reservations.ui.ThemeUtils;
import app.reservations.ui.TrialPeriods;
import app.reservations.ui.HistoryTable2;
import app.reservations.ui.DatabaseHelper2;

public class ActTimeLineRsv extends Activity {
    /**
     * Request code shared by both date picker launches; the history log uses 9301 instead, and
     * onActivityResult tells the two apart by that value.
     */
    private final int requestCode = 9300;

    private Activity activity = this;

    private AdView adView;
    private Handler handler;
    private DatabaseHelper2 store;
    /**
     * The adapter is built on this same list instance, so refreshRows refills it in place rather
     * than replacing it.
     */
    private ArrayList<TimelineEntry> rows = new ArrayList<>();
    private String searchQuery = null;

    private RecyclerView rowsView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private Calendar fromDate;
    private Calendar toDate;
    private boolean reloadNeeded = false;

    /**
     * Refills the list with the entries that HistoryTable2 returns for the current range, keeping
     * their order, since inserting at the running index amounts to appending. The adapter is
     * created on the first call only, which comes from onStart after onCreate has set up rowsView;
     * later calls just tell it the data changed.
     */
    private void refreshRows() {
        rows.clear();
        int ix = 0;
        for(TimelineEntry ci: HistoryTable2.getItemsInRange(activity, store, fromDate.getTimeInMillis(), toDate.getTimeInMillis())) {
            rows.add(ix, ci);
            ix++;
        }

        if(adapter == null) {
            adapter = new TimelineAdapter(this, store, rows);
            rowsView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    private void updateDateLabels() {
        TextView tv = (TextView)findViewById(R.id.hdr_from_date_btn);
        tv.setText(DateFormatter.formatDayMonthYear(activity, fromDate));

        tv = (TextView)findViewById(R.id.hdr_to_date_btn);
        tv.setText(DateFormatter.formatDayMonthYear(activity, toDate));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or log screen changes nothing and triggers no reload.
        if (resultCode != RESULT_OK) return;
        if(data != null && data.hasExtra("to_year") && data.hasExtra("to_year") && data.hasExtra("to_year")) {
            // "svi" carries back the button id the picker was opened with; any value other than
            // the start button's id updates the end date.
            if (data.getIntExtra("svi", -1) == R.id.hdr_from_date_btn) {
                fromDate.set(Calendar.YEAR, data.getExtras().getInt("to_year"));
                fromDate.set(Calendar.MONTH, data.getExtras().getInt("to_month"));
                fromDate.set(Calendar.DAY_OF_MONTH, data.getExtras().getInt("to_day"));
                // The start of the range snaps to midnight of the picked day; milliseconds are
                // still zero from onCreate.
                fromDate.set(Calendar.HOUR_OF_DAY, 0);
                fromDate.set(Calendar.MINUTE, 0);
                fromDate.set(Calendar.SECOND, 0);
            } else {
                toDate.set(Calendar.YEAR, data.getExtras().getInt("to_year"));
                toDate.set(Calendar.MONTH, data.getExtras().getInt("to_month"));
                toDate.set(Calendar.DAY_OF_MONTH, data.getExtras().getInt("to_day"));
                // The end of the range becomes 23:59:50 of the picked day, the same time as the default end.
                toDate.set(Calendar.HOUR_OF_DAY, 23);
                toDate.set(Calendar.MINUTE, 59);
                toDate.set(Calendar.SECOND, 50);
            }
            updateDateLabels();
        } else if (requestCode != 9301) {
            return;
        }
        refreshRows();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.timeline_act);

        findViewById(R.id.footer_layout).setVisibility(View.GONE);
        // Ads are loaded and shown only when the user has no free access; otherwise adView stays
        // null, which the lifecycle methods check for.
        if (!TrialPeriods.hasFreeAccess(activity)) {
            AdConsentManager con = new AdConsentManager();
            adView = (AdView)findViewById(R.id.adView);
            adView.loadAd(con.createAdRequest(activity));
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.adView).setVisibility(View.GONE);
        }

        store = new DatabaseHelper2(this.getApplicationContext());
        handler = new Handler();

        reloadNeeded  = false;
        if(this.getIntent() != null) {
            getIntent().hasExtra("md");
        }

        // Default range: if today is 10 March, the start is 19 February at 00:00:00.000 and the
        // end is 30 March at 23:59:50.000.
        fromDate = Calendar.getInstance();
        fromDate.set(Calendar.MILLISECOND, 0);
        fromDate.set(Calendar.SECOND, 0);
        fromDate.set(Calendar.MINUTE, 0);
        fromDate.set(Calendar.HOUR_OF_DAY, 0);
        fromDate.add(Calendar.DATE, -20);
        toDate = Calendar.getInstance();
        toDate.set(Calendar.MILLISECOND, 0);
        toDate.set(Calendar.SECOND, 50);
        toDate.set(Calendar.MINUTE, 59);
        toDate.set(Calendar.HOUR_OF_DAY, 23);
        toDate.add(Calendar.DATE, 20);

        // The search bar and title are hidden, so the header shows only the two date buttons.
        findViewById(R.id.search_bar_rl).setVisibility(View.GONE);
        findViewById(R.id.hdr_title_tv).setVisibility(View.GONE);

        updateDateLabels();

        findViewById(R.id.hdr_from_date_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent picker = new Intent(getApplicationContext(), DatePickerAct.class);
                picker.putExtra("svi", R.id.hdr_from_date_btn);
                picker.putExtra("y", fromDate.get(Calendar.YEAR));
                picker.putExtra("m", fromDate.get(Calendar.MONTH));
                picker.putExtra("d", fromDate.get(Calendar.DAY_OF_MONTH));
                // The picker opens on the current start date; the month is the zero-based Calendar
                // month and is returned the same way in "to_month".
                startActivityForResult(picker, requestCode);
            }
        });

        findViewById(R.id.hdr_to_date_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent picker = new Intent(getApplicationContext(), DatePickerAct.class);
                picker.putExtra("svi", R.id.hdr_to_date_btn);
                picker.putExtra("y", toDate.get(Calendar.YEAR));
                picker.putExtra("m", toDate.get(Calendar.MONTH));
                picker.putExtra("d", toDate.get(Calendar.DAY_OF_MONTH));
                startActivityForResult(picker, requestCode);
            }
        });

        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text, with null replaced by an empty string, is stored in searchQuery
                // before the list is refreshed.
                String query = ((EditText)findViewById(R.id.search_text_et)).getText().toString();
                if(query == null) {
                    query = "";
                }
                searchQuery = query;
                ThemeUtils.hideKeyboard(activity, findViewById(R.id.search_text_et));
                refreshRows();
            }
        });

        // History rows can't be added here, so this button opens the searchable history log,
        // passing on the task list's show mode ("md"). Its return (9301) reloads the rows.
        ((Button)findViewById(R.id.add_new_btn)).setText(R.string.tasks_history_log);
        findViewById(R.id.add_new_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent log = new Intent(activity, ActHistoryLog.class);
                log.putExtra("md", getIntent().getIntExtra("md", 3));
                startActivityForResult(log, 9301);
            }
        });

        // Only the layout manager is attached here; the adapter is attached on the first
        // refreshRows call.
        layoutManager = new LinearLayoutManager(this);
        rowsView = (RecyclerView)findViewById(R.id.rows_recycler_view);
        rowsView.setLayoutManager(layoutManager);
    }

    @Override
    protected void onStart() {
        super.onStart();
        rows.clear();
        // The list is rebuilt each time the activity becomes visible, so data changed on other
        // screens shows up on return.
        refreshRows();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            // The ad view is released before the activity is torn down, and only if it was
            // created.
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            // Ad loading is paused while the screen is not in the foreground and resumed in
            // onResume.
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
