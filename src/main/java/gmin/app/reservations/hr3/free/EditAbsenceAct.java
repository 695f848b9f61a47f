/*
 * Edits an employee's absence: a from date, a to date and a description. It either loads an
 * existing record by the "ai" extra or starts a new one for the "ei" employee. onCreate sets up
 * ads, the database helper, both calendars and the button handlers, and the first onStart calls
 * loadData to fill the form. The date buttons open DatePickerAct, and onActivityResult writes the
 * returned day into fromDate or toDate according to the echoed button id. OK writes through
 * AbsenceRepository, delete asks for confirmation through deleteCallback, and both finish with
 * RESULT_OK.
 */
package gmin.app.reservations.hr3.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.Locale;

import app.reservations.ui.AbsenceRepository;
import app.reservations.ui.AdConsentManager;
import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.ConfirmDialog;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.EmployeeTable;
import app.reservations.ui.FooterAnimator;
import app.reservations.ui.ThemeUtils;
import app.reservations.ui.TrialPeriods;

public class EditAbsenceAct extends Activity {

    Activity activity = this;
    Handler handler = new Handler();
    DatabaseHelper2 dbHelper;
    EmployeeAbsencesAct.DataLoadTask employee = null;
    private long employeeId = -1;
    private long absenceId = -1;
    private int initYear = -1;
    private int initMonth = -1;
    private int initDay = -1;
    private boolean dataLoaded = false;
    /**
     * The form's dates, created in onCreate; the picker changes only their date fields, while
     * times are set in loadData and on save.
     */
    private static Calendar fromDate;
    private static Calendar toDate;
    private AdView adView;
    private FooterAnimator adConsent;
    ConfigDatabaseSetup configReader;

    /**
     * Fills the form. An existing absence supplies its employee, timestamps and description. A new
     * one uses the "ei" employee and the current day, or the "y"/"m"/"d" day if all three were
     * given, running from 00:01 to 23:00. If either record cannot be loaded, the method returns
     * before the name and date buttons are set.
     */
    private void loadData() {

        long useEmployee = -1;

        if(absenceId != -1) {

            ContentValues cv = AbsenceRepository.loadAbsence(absenceId, activity, dbHelper);

            if (cv==null)
                return;

            useEmployee = cv.getAsLong(activity.getString(R.string.tc_absence_employee_id));
            fromDate.setTimeInMillis(cv.getAsLong(activity.getString(R.string.tc_absence_from_ts)));
            toDate.setTimeInMillis(cv.getAsLong(activity.getString(R.string.tc_absence_to_ts)));
            ((EditText)activity.findViewById(R.id.descr)).setText(cv.getAsString(activity.getString(R.string.tc_absence_descr)));

        } else if(employeeId != -1) {

            useEmployee = employeeId;

            fromDate.set(Calendar.SECOND, 0);
            fromDate.set(Calendar.MINUTE, 1);
            fromDate.set(Calendar.HOUR_OF_DAY, 0);

            toDate.set(Calendar.SECOND, 0);
            toDate.set(Calendar.MINUTE, 0);
            toDate.set(Calendar.HOUR_OF_DAY, 23);

            if(initYear != -1 && initMonth != -1 && initDay != -1) {

                fromDate.set(Calendar.YEAR, initYear);
                fromDate.set(Calendar.MONTH, initMonth);
                fromDate.set(Calendar.DAY_OF_MONTH, initDay);

                toDate.set(Calendar.YEAR, initYear);
                toDate.set(Calendar.MONTH, initMonth);
                toDate.set(Calendar.DAY_OF_MONTH, initDay);
            }

        } else {

            activity.setResult(RESULT_CANCELED);
            finish();
        }

        ContentValues cv = EmployeeTable.loadEmployee(useEmployee, activity, dbHelper);

        if(cv == null)
            return;

        initYear = getIntent().getIntExtra("y", -1);
        initMonth = getIntent().getIntExtra("m", -1);
        initDay = getIntent().getIntExtra("d", -1);

        String name = cv.getAsString(activity.getString(R.string.tc_emp_label));

        if(name.isEmpty()) {

            String surname = cv.getAsString(activity.getString(R.string.tc_emp_surname));

            // The employee's label is shown when present; otherwise surname S and name N give "S
            // N", and an empty surname gives just the name.
            name = (surname.isEmpty() ? "" : surname+" ") + cv.getAsString(activity.getString(R.string.tc_emp_name));
        }

        ((TextView)findViewById(R.id.name)).setText(name);

        showDateOnButton(R.id.from_btn, fromDate);
        showDateOnButton(R.id.to_btn, toDate);

    }

    /**
     * Writes the date as a two-letter weekday abbreviation with a capital first letter, in the
     * default locale. It is followed by two spaces, the day number, the short month name and the
     * four-digit year; an English "Mon" becomes "Mo".
     */
    private void showDateOnButton(int id, Calendar c) {

        String str = String.format(Locale.getDefault(), "%ta", c, c).substring(0, 1).toUpperCase();

        // Skips the second letter for locales whose weekday abbreviation is a single character.
        if( String.format(Locale.getDefault(), "%ta", c, c).length() > 1 )
            str += String.format(Locale.getDefault(), "%ta", c, c).substring(1, 2).toLowerCase();

        str += ",  " + String.format(Locale.getDefault(), "%te %tb %tY", c, c, c);

        // Text is set only when the id resolves to a Button.
        if(activity.findViewById(id) instanceof Button) {

            ((Button) activity.findViewById(id)).setText(str);
        }
    }

    /**
     * Runs when the confirmation dialog closes. Only the OK choice, reported in arg1, deletes, and
     * only for an already stored absence.
     */
    Handler.Callback deleteCallback = new Handler.Callback() {

        public boolean handleMessage(Message msg) {

            if (msg.arg1 == R.id.ok_btn) {

                if (absenceId != -1) {

                    AbsenceRepository.deleteAbsence(absenceId, activity, dbHelper);

                    setResult(RESULT_OK);

                    finish();
                }

            }

            return false;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode != RESULT_OK)
            return;

        if(data == null)
            return;

        // 13926 is the same request code written as 0x3666 where the pickers are started. The svi
        // extra echoed by DatePickerAct picks which date to change. Only year, month and day are
        // copied, so the time of day already held in the calendar is kept.
        if(requestCode == 13926 && data.hasExtra("to_year") && data.hasExtra("to_month") && data.hasExtra("to_day")) {

            if(data.getIntExtra("svi", -1) == R.id.from_btn) {

                fromDate.set(Calendar.YEAR, data.getExtras().getInt("to_year"));
                fromDate.set(Calendar.MONTH, data.getExtras().getInt("to_month"));
                fromDate.set(Calendar.DAY_OF_MONTH, data.getExtras().getInt("to_day"));

                showDateOnButton(R.id.from_btn, fromDate);

            } else if(data.getIntExtra("svi", -1) == R.id.to_btn) {

                toDate.set(Calendar.YEAR, data.getExtras().getInt("to_year"));
                toDate.set(Calendar.MONTH, data.getExtras().getInt("to_month"));
                toDate.set(Calendar.DAY_OF_MONTH, data.getExtras().getInt("to_day"));

                showDateOnButton(R.id.to_btn, toDate);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ThemeUtils.applyTheme(activity);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_absence_act);

        // Ads are loaded and shown only when TrialPeriods reports no free access. Otherwise the
        // banner is hidden and adView stays null, which the lifecycle methods check.
        if(TrialPeriods.hasFreeAccess(activity) == false) {

            AdConsentManager consentManager = new AdConsentManager();

            adView = findViewById(R.id.adView);

            adView.loadAd(consentManager.createAdRequest(activity));

            findViewById(R.id.adView).setVisibility(View.VISIBLE);

        } else
            findViewById(R.id.adView).setVisibility(View.GONE);

        configReader = new ConfigDatabaseSetup(activity);
        dbHelper = new DatabaseHelper2(activity);
        // Both calendars start at the current time and get their form values only in loadData,
        // which onStart calls.
        fromDate = Calendar.getInstance();
        toDate = Calendar.getInstance();

        employeeId = getIntent().getLongExtra("ei", -1);
        absenceId = getIntent().getLongExtra("ai", -1);
        initYear = getIntent().getIntExtra("y", -1);
        initMonth = getIntent().getIntExtra("m", -1);
        initDay = getIntent().getIntExtra("d", -1);

        ((Button)findViewById(R.id.from_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the current from date so the picker opens on its month and highlights
                // that day; svi tells onActivityResult which date the answer is for.
                Intent temp = new Intent(activity, DatePickerAct.class);
                temp.putExtra("svi", R.id.from_btn);
                temp.putExtra("y", fromDate.get(Calendar.YEAR));
                temp.putExtra("m", fromDate.get(Calendar.MONTH));
                temp.putExtra("d", fromDate.get(Calendar.DAY_OF_MONTH));
                startActivityForResult(temp, 0x3666);
            }
        });

        ((Button)findViewById(R.id.to_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent temp = new Intent(activity, DatePickerAct.class);
                temp.putExtra("svi", R.id.to_btn);
                temp.putExtra("y", toDate.get(Calendar.YEAR));
                temp.putExtra("m", toDate.get(Calendar.MONTH));
                temp.putExtra("d", toDate.get(Calendar.DAY_OF_MONTH));
                startActivityForResult(temp, 0x3666);
            }
        });

        // The delete button is shown only for a stored absence.
        if(absenceId != -1) {
            ((ImageButton) activity.findViewById(R.id.delete_btn)).setVisibility(View.VISIBLE);
            ((ImageButton) activity.findViewById(R.id.delete_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog.showConfirmDialog(v, "", "", deleteCallback, false);
                }
            });
        } else
            ((ImageButton) activity.findViewById(R.id.delete_btn)).setVisibility(View.GONE);

        ((ImageButton)findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setResult(RESULT_CANCELED);

                finish();
            }
        });

        ((ImageButton)findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An end before the start is ignored without feedback and the form stays open. The
                // check uses the times held before they are normalised below.
                if(toDate.getTimeInMillis() < fromDate.getTimeInMillis())
                    return;

                // Times are normalised so the range covers whole days, from 00:01:00 on the first
                // day to 23:59:00 on the last.
                fromDate.set(Calendar.SECOND, 0);
                fromDate.set(Calendar.MINUTE, 1);
                fromDate.set(Calendar.HOUR_OF_DAY, 0);

                toDate.set(Calendar.SECOND, 0);
                toDate.set(Calendar.MINUTE, 59);
                toDate.set(Calendar.HOUR_OF_DAY, 23);

                ContentValues args = new ContentValues();

                args.put(activity.getString(R.string.tc_absence_from_ts), fromDate.getTimeInMillis());
                args.put(activity.getString(R.string.tc_absence_from_ts), fromDate.getTimeInMillis());
                args.put(activity.getString(R.string.tc_absence_to_ts), toDate.getTimeInMillis());

                if(((EditText) activity.findViewById(R.id.descr)).getText().toString() != null)
                    args.put(activity.getString(R.string.tc_absence_descr), ((EditText) activity.findViewById(R.id.descr)).getText().toString().trim());

                // The update arguments hold no employee id; only an insert adds employeeId.
                if(absenceId != -1) {

                    AbsenceRepository.updateAbsence(absenceId, args, activity, dbHelper);

                } else {

                    args.put(activity.getString(R.string.tc_absence_employee_id), employeeId);

                    AbsenceRepository.insertAbsence(args, activity, dbHelper);
                }

                setResult(RESULT_OK);

                finish();
            }
        });

        adConsent = new FooterAnimator();

        adConsent.setupFooterMenu(activity);
    }

    @Override
    protected void onStart() {

        super.onStart();

        // Runs on the first start only, so picked dates and typed text survive later restarts.
        if(!dataLoaded) {
            dataLoaded = true;
            loadData();
        }
    }

    @Override
    protected void onDestroy() {

        // adView is set only when ads were loaded in onCreate, and the database helper is closed
        // with the activity.
        if(adView != null) {
            adView.destroy();
        }

        if(dbHelper!=null)
            dbHelper.close();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (adView != null) {

            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adView != null) {

            adView.resume();
        }
    }
}
