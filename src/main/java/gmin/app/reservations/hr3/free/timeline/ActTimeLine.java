/*
 * Shows a dated, searchable list of timeline entries for the parent record whose id arrives as the
 * "pi" extra, with ads shown unless TrialPeriods grants free access. onCreate sets up the header,
 * the date range and the click handlers, and onStart fills the list through loadRows. loadRows
 * reads entries between fromDate and toDate through TimelineDao, filters them by searchText and
 * refreshes one adapter that keeps the same rows list. The from/to buttons open DatePickerAct and
 * the add button opens ActTimeLineEntryEdit; their results come back through onActivityResult,
 * which changes the range or just reloads.
 */
package gmin.app.reservations.hr3.free.timeline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import gmin.app.reservations.hr3.free.DatePickerAct;
import gmin.app.reservations.hr3.free.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.reservations.ui.ContactDao;
import app.reservations.ui.AdConsentManager;
import app.reservations.ui.DateFormatter;
import app.reservations.ui.EmployeeRecord;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.ThemeUtils;
import app.reservations.ui.TimelineDao;
import app.reservations.ui.TrialPeriods;

import timeline.TimeLineAdapter;
import timeline.TimeLineEntry;

public class ActTimeLine extends Activity
{
    /**
     * Start of the shown range, first set in onCreate to midnight 20 days before today, for
     * example 00:00 on the 10th when opened on the 30th.
     */
    private Calendar fromDate;
    /**
     * End of the shown range, first set in onCreate to 23:59 today; both bounds go to the DAO as
     * epoch milliseconds.
     */
    private Calendar toDate;

    /**
     * Used for both date buttons; onActivityResult tells them apart by the "svi" extra, not by
     * this code.
     */
    private final int dateRequestCode = 9300;
    private Activity context = this;
    /**
     * Null or empty means no filter; set only by the search button.
     */
    private String searchText;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;

    private AdView adView;
    /**
     * The adapter keeps this same list, so loadRows refills it in place instead of replacing it.
     */
    private ArrayList<TimeLineEntry> rows = new ArrayList<>();
    /**
     * Set from the "pi" extra and passed to the DAO, the adapter and the edit screen.
     */
    private long parentId;
    private DatabaseHelper2 dbHelper;
    private Handler handler;
    private String lastQuery = null;
    private boolean loaded = false;

    private void loadRows()
    {
        rows.clear();
        List<EmployeeRecord> tmpList;
        // Reads every entry of parentId between the two bounds; the filter below runs in memory on
        // this result.
        tmpList = TimelineDao.getTimelineEntries(context, dbHelper, parentId, fromDate.getTimeInMillis(), toDate.getTimeInMillis());
        for(EmployeeRecord item: tmpList)
        {
            // Matching is a case-sensitive substring test on the title or the note, so "Meet" does
            // not match "meeting".
            if(searchText == null || searchText.isEmpty() || item.getValues().getAsString(getString(R.string.tc_tmln_title)).contains(searchText) || item.getValues().getAsString(getString(R.string.tc_tmln_note)).contains(searchText))
            {
                // Inserting at index 0 reverses the DAO order: entries returned as A, B, C show as
                // C, B, A.
                rows.add(0,
                        new TimeLineEntry(item.getId(), item.getValues().getAsLong(getString(R.string.tc_tmln_ts)),item.getValues().getAsString(getString(R.string.tc_tmln_title)), item.getValues().getAsString(getString(R.string.tc_tmln_note))));
            }
        }
        // The adapter is made on the first call only; later calls just tell it the list changed,
        // which needs recyclerView, set in onCreate.
        if (adapter == null) {
            adapter = new TimeLineAdapter(this, dbHelper, rows, parentId); // przekazanie dbHelper
            recyclerView.setAdapter((TimeLineAdapter) adapter);
        }
        adapter.notifyDataSetChanged();
    }

    private void showDateRange()
    {
        ((TextView) findViewById(R.id.hdr_from_date_btn)).setText(DateFormatter.formatDayMonthYear(context, fromDate));
        ((TextView) findViewById(R.id.hdr_to_date_btn)).setText(DateFormatter.formatDayMonthYear(context, toDate));
    }


    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or an edit screen closed with cancel gives no OK result, so nothing
        // is reloaded.
        if (resultCode != Activity.RESULT_OK) return;

        // Only DatePickerAct results carry the date extras; the edit screen returns an intent
        // without them.
        if (data != null && data.hasExtra("to_year") && data.hasExtra("to_year") && data.hasExtra("to_year"))
        {
            // This is the result from DatePickerAct (from_date or to_date)
            int svi = data.getIntExtra("svi", -1);
            // Any "svi" other than the from button, including the default -1, updates toDate.
            if (svi == R.id.hdr_from_date_btn)
            {
                fromDate.set(Calendar.YEAR, data.getExtras().getInt("to_year"));
                // The month is written straight into Calendar.MONTH, so the picker must return
                // Calendar's zero-based month.
                fromDate.set(Calendar.MONTH, data.getExtras().getInt("to_month"));
                fromDate.set(Calendar.DAY_OF_MONTH, data.getExtras().getInt("to_day"));
                // The start is moved to 00:00:00 of the picked day so the whole day is included.
                fromDate.set(Calendar.HOUR_OF_DAY, 0 );
                fromDate.set(Calendar.MINUTE, 0 );
                fromDate.set(Calendar.SECOND,  0);
            }
            else
            {
                toDate.set(Calendar.YEAR, data.getExtras().getInt("to_year"));
                toDate.set(Calendar.MONTH, data.getExtras().getInt("to_month"));
                toDate.set(Calendar.DAY_OF_MONTH, data.getExtras().getInt("to_day"));
                // The end is moved to the last millisecond of the picked day so entries late that
                // day are still found.
                toDate.set(Calendar.HOUR_OF_DAY, 23 );
                toDate.set(Calendar.MINUTE, 59 );
                toDate.set(Calendar.SECOND,  59 );
                toDate.set(Calendar.MILLISECOND, 999);
            }
            showDateRange();
        }
        else if (requestCode != 9301)
        {
            return;
        }
        // Reached after a date change or after the edit screen saved, so the list reflects the new
        // range or data.
        loadRows();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyTheme(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.timeline_act); // ustaw layout AKTYWNOĦCI

        // ================= ADS =================
        if (!TrialPeriods.hasFreeAccess(context))
        {
            AdConsentManager admin = new AdConsentManager();
            adView = findViewById(R.id.adView);
            adView.loadAd(admin.createAdRequest(context));
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.adView).setVisibility(View.GONE);
        }

        // ================= INIT =================
        if (!getIntent().hasExtra("pi"))
        {
            // finish() inside onCreate skips onStart, so loadRows never runs without a parent id
            // or a RecyclerView.
            finish();
            return;

        }
        parentId = getIntent().getLongExtra("pi", -1);

        // inicjalizacja DbHelper
        dbHelper = new DatabaseHelper2(getApplicationContext());
        handler = new Handler();
        loaded = false;

        // =================TITLE =================

        if (getIntent() != null)
        {
            getIntent().hasExtra("md");
        }

        // ================= FROM / TO =================

        fromDate = Calendar.getInstance();
        fromDate.set(Calendar.MILLISECOND, 0);
        fromDate.set(Calendar.SECOND, 0);
        fromDate.set(Calendar.MINUTE, 0);
        fromDate.set(Calendar.HOUR_OF_DAY, 0);
        // Subtracting after setting the time keeps the start at midnight; the add also crosses
        // month and year bounds.
        fromDate.add(Calendar.DATE, -20);

        toDate = Calendar.getInstance();
        toDate.set(Calendar.MILLISECOND, 0);
        toDate.set(Calendar.SECOND, 50);
        toDate.set(Calendar.MINUTE, 59);
        toDate.set(Calendar.HOUR_OF_DAY, 23);

        ((TextView)findViewById(R.id.hdr_title_tv)).setText(ContactDao.formatUserName(context, dbHelper, parentId, 2));

        showDateRange();
        findViewById(R.id.hdr_from_date_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v02)
            {
                // The picker gets the current day of fromDate as its start value and returns it
                // with "svi" so the result is applied to fromDate.
                Intent intent = new Intent(getApplicationContext(), DatePickerAct.class);
                intent.putExtra("svi", R.id.hdr_from_date_btn);
                intent.putExtra("y", fromDate.get(Calendar.YEAR));
                intent.putExtra("m", fromDate.get(Calendar.MONTH));
                intent.putExtra("d", fromDate.get(Calendar.DAY_OF_MONTH));
                startActivityForResult(intent, dateRequestCode);
            }
        });

        // DATE PICKER
        findViewById(R.id.hdr_to_date_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v01)
            {
                Intent intent = new Intent(getApplicationContext(), DatePickerAct.class);
                intent.putExtra("svi", R.id.hdr_to_date_btn);
                intent.putExtra("y", toDate.get(Calendar.YEAR));
                intent.putExtra("m", toDate.get(Calendar.MONTH));
                intent.putExtra("d", toDate.get(Calendar.DAY_OF_MONTH));
                startActivityForResult(intent, dateRequestCode);
            }
        });

        // ================= SEARCH =================

        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field clears the filter, so pressing search with no text shows every
                // entry in the range.
                String tmp = ((EditText)findViewById(R.id.search_text_et)).getText().toString();
                if(tmp == null){
                    tmp = "";
                }
                searchText = tmp;
                ThemeUtils.hideKeyboard(context, findViewById(R.id.search_text_et));
                loadRows();
            }
        });

        // ================= ADD NEW TIMELINE ENTRY =================

        findViewById(R.id.add_new_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No "id" extra is sent, so the edit screen opens in create mode for this parent.
                Intent intent = new Intent(ActTimeLine.this.context, ActTimeLineEntryEdit.class);
                intent.putExtra("pi", parentId);
                startActivityForResult(intent, 9301);
            }
        });

        // ================= RECYCLER VIEW =================

        layoutManager = new LinearLayoutManager(this);
        recyclerView = findViewById(R.id.rows_recycler_view);

        // The adapter is not set here; loadRows attaches it on its first run from onStart.
        recyclerView.setLayoutManager(layoutManager);
    }


    @Override
    protected void onDestroy() {
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (adView != null)
        {
            adView.resume();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Runs each time the screen becomes visible, so changes made elsewhere show up on return.
        rows.clear();
        loadRows();
    }
}
