/*
 * Dialog that picks a report period and the report contents, then writes an HTML report through
 * HtmlReports. onCreate derives the period from the caller's date and view-day extras, binds each
 * check box to its preference key, and wires the date buttons to DatePickerAct. onActivityResult
 * either updates one end of the period or, after a storage grant, replays the OK button that was
 * tapped. The two OK buttons share one listener, and the tapped view's id chooses the calendar
 * report or the list report.
 */
package gmin.app.reservations.hr3.free.rpt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.Calendar;

import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.DateFormatter;
import app.reservations.ui.ThemeUtils;
import gmin.app.reservations.hr3.free.DatePickerAct;
import gmin.app.reservations.hr3.free.R;
import report.HtmlReports;
import storage.ActivityResultReader;

/**
 * The report dialog of the main menu's "save to file" item (extras y, m, d, vd, ei: the shown
 * date, view days and employee). It chooses the period and the report items that HtmlReports
 * reads from the shared preferences, then writes the calendar report (or the list report), which
 * opens in the viewer.
 */
public class SelRsvItems4rptDlg extends Activity {
    Activity activity = this;
    long employeeId = -1;
    /**
     * Start of the period at local midnight; toMillis is its end at 23:59 of the last day.
     */
    long fromMillis;
    long toMillis;
    /** The OK button that was tapped, replayed after a storage grant. */
    int pendingButtonId;

    /** Check boxes and the preference keys they write. */
    static final int[][] ITEMS = {
            {R.id.rpt_cb_dur, R.string.appShPref_htmlRsv_dur},
            {R.id.rpt_cb_employee, R.string.appShPref_htmlRsv_employee},
            {R.id.rpt_cb_title, R.string.appShPref_htmlRsv_title},
            {R.id.rpt_cb_participants, R.string.appShPref_htmlRsv_participants},
            {R.id.rpt_cb_srvcs, R.string.appShPref_htmlRsv_srvcs},
            {R.id.rpt_cb_desc, R.string.appShPref_htmlRsv_desc},
            {R.id.rpt_cb_payments, R.string.appShPref_htmlDlg_inc_payments},
            {R.id.rpt_cb_groups, R.string.appShPref_htmlDlg_inc_groups},
            {R.id.rpt_cb_services, R.string.appShPref_htmlDlg_inc_srvcs},
            {R.id.rpt_cb_employees, R.string.appShPref_htmlDlg_inc_employees},
            {R.id.rpt_cb_customers, R.string.appShPref_htmlDlg_inc_customers}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyDialogTheme(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sel_rsv_items_rpt_dlg);

        // The period starts at the shown date and covers the shown view days.
        Calendar cal = Calendar.getInstance();
        cal.set(getIntent().getIntExtra("y", cal.get(Calendar.YEAR)), getIntent().getIntExtra("m", cal.get(Calendar.MONTH)),
                getIntent().getIntExtra("d", cal.get(Calendar.DAY_OF_MONTH)), 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        fromMillis = cal.getTimeInMillis();
        // A vd below 1 counts as one day. A shown day 10 with vd 3 gives a period from day 10
        // 00:00 to day 12 23:59, and vd 1 keeps both ends on the same day.
        cal.add(Calendar.DAY_OF_MONTH, Math.max(1, getIntent().getIntExtra("vd", 1)) - 1);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        // Seconds and milliseconds stay at zero from the earlier set calls, so the end is
        // 23:59:00.000.
        toMillis = cal.getTimeInMillis();
        employeeId = getIntent().getLongExtra("ei", -1);
        showPeriod();

        // Mode 0 is MODE_PRIVATE; this is the same preference file that the check boxes write
        // below.
        final SharedPreferences prefs = getSharedPreferences(getPackageName(), 0);
        for (final int[] item : ITEMS) {
            CheckBox cb = (CheckBox) findViewById(item[0]);
            // Every item defaults to checked when its key has never been written.
            cb.setChecked(prefs.getBoolean(getString(item[1]), true));
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle is stored at once with commit, so the report reads the current
                    // choices when it is written.
                    prefs.edit().putBoolean(getString(item[1]), isChecked).commit();
                }
            });
        }

        findViewById(R.id.html_from_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code tells onActivityResult which end of the period the picked date
                // replaces.
                pickDate(v, fromMillis, 17415);
            }
        });
        findViewById(R.id.html_to_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(v, toMillis, 17416);
            }
        });
        findViewById(R.id.dlg_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        View.OnClickListener okListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityResultReader rdr = new ActivityResultReader();
                // Without a writable folder the user is asked for one; the answer (17032) replays
                // this click.
                if (!rdr.isGranted(activity)) {
                    pendingButtonId = v.getId();
                    rdr.requestGrant(activity);
                    return;
                }
                // dlg_ok_btn writes the calendar report; rpt_list_btn writes the list report.
                saveReport(v.getId() == R.id.dlg_ok_btn);
            }
        };
        findViewById(R.id.dlg_ok_btn).setOnClickListener(okListener);
        findViewById(R.id.rpt_list_btn).setOnClickListener(okListener);
    }

    private void pickDate(View v, long millis, int requestCode) {
        Intent intent = new Intent(activity, DatePickerAct.class);
        // The tapped button's id travels to the picker under "svi", and the picker opens on the
        // current date of that end.
        intent.putExtra("svi", v.getId());
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        intent.putExtra("y", cal.get(Calendar.YEAR));
        intent.putExtra("m", cal.get(Calendar.MONTH));
        intent.putExtra("d", cal.get(Calendar.DAY_OF_MONTH));
        startActivityForResult(intent, requestCode);
    }

    private void showPeriod() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(fromMillis);
        ((Button) findViewById(R.id.html_from_btn)).setText(DateFormatter.formatDayMonthYear(this, cal));
        cal.setTimeInMillis(toMillis);
        ((Button) findViewById(R.id.html_to_btn)).setText(DateFormatter.formatDayMonthYear(this, cal));
        // A reversed period disables both report buttons until one of the dates is corrected.
        findViewById(R.id.dlg_ok_btn).setEnabled(fromMillis <= toMillis);
        findViewById(R.id.rpt_list_btn).setEnabled(fromMillis <= toMillis);
    }

    /** Writes the chosen report (the viewer opens it) and closes the dialog. */
    void saveReport(boolean calendar) {
        // The list report reads the period from the dialog's preferences.
        getSharedPreferences(getPackageName(), 0).edit()
                .putLong(getString(R.string.appShPref_htmlDlg_from), fromMillis)
                .putLong(getString(R.string.appShPref_htmlDlg_to), toMillis).commit();
        DatabaseHelper2 dbHelper = new DatabaseHelper2(this);
        // Only the calendar report takes the period as arguments; the list export is given the
        // employee alone.
        if (calendar) {
            Calendar from = Calendar.getInstance();
            from.setTimeInMillis(fromMillis);
            Calendar to = Calendar.getInstance();
            to.setTimeInMillis(toMillis);
            HtmlReports.exportCalendarReport(this, dbHelper, new ConfigDatabaseSetup(this), employeeId, from, to, true);
        } else {
            HtmlReports.exportBackupReport(this, dbHelper, employeeId, true);
        }
        // Closed once the export call returns, since this helper is opened just for this report.
        dbHelper.close();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled picker or grant leaves the period and the dialog unchanged.
        if (resultCode != RESULT_OK) return;
        if (requestCode == ActivityResultReader.REQUEST_CODE) {
            ActivityResultReader rdr = new ActivityResultReader();
            rdr.readResult(this, intent);
            if (rdr.isGranted(getApplicationContext())) {
                ConfigDatabaseSetup.relocateBackupPath(getApplicationContext());
                // pendingButtonId is still 0 if no OK tap was stored, and then the calendar button
                // is replayed.
                findViewById(pendingButtonId == 0 ? R.id.dlg_ok_btn : pendingButtonId).callOnClick();
            }
            return;
        }
        // A result without a positive to_year is ignored.
        if (intent == null || intent.getIntExtra("to_year", -1) <= 0) return;
        Calendar cal = Calendar.getInstance();
        cal.set(intent.getIntExtra("to_year", -1), intent.getIntExtra("to_month", -1), intent.getIntExtra("to_day", -1), 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (requestCode == 17415) {
            fromMillis = cal.getTimeInMillis();
        } else if (requestCode == 17416) {
            // A new end date is moved to 23:59 of that day, as in onCreate, so the whole last day
            // is included.
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            toMillis = cal.getTimeInMillis();
        }
        showPeriod();
    }
}
