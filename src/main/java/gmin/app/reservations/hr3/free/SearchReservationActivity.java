/*
 * Searches reservations within a saved date range, either for one person picked by exact name or
 * for free text in the title and note, and lists each hit as a row of views. Typing a matching
 * name, picking a range end, toggling an option or pressing search cancels any running SearchTask
 * and starts a new one. The task's background step calls runSearch, which queries the reservation
 * table and posts every layout change to the main-thread handler. The static searchMode, the
 * fromDate and toDate range and the userNames map drive both the search and the HTML export
 * reached from the options popup. A second column of checkboxes, kept in step with the text rows,
 * lets selected reservations be deleted, and tapping a row either returns its date and time to the
 * caller or opens CsAppMl21Activity with them.
 */
package gmin.app.reservations.hr3.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.text.Editable;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import storage.ActivityResultReader;
import report.HtmlReports;
import app.reservations.ui.AdConsentManager;
import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.ConfirmDialog;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.ContactDao;
import app.reservations.ui.CustomerGroupDao;
import app.reservations.ui.DateFormatter;
import app.reservations.ui.DisplayUtils;
import app.reservations.ui.EmployeeTable;
import app.reservations.ui.ReservationDb;
import app.reservations.ui.SearchOptionsPopup;
import app.reservations.ui.SuggestionAdapter;
import app.reservations.ui.ThemeUtils;
import app.reservations.ui.TimestampedMap;
import app.reservations.ui.TrialPeriods;

/**
 * onCreate wires the views and loads the range and user names, onStart clears the result rows and
 * re-runs the search, and onDestroy cancels the task and closes the database helper.
 */
public class SearchReservationActivity extends Activity {
    /**
     * Rebuilt in onCreate from the trimmed userNames values, and only in person mode when at least
     * one user exists. Being static, both fields are shared by every instance.
     */
    private static String[] suggestedNames;
    private static ArrayAdapter<String> suggestionAdapter;

    /**
     * Plain public static ints rather than constants. searchMode is static as well, so every
     * instance shares it; onCreate overwrites it from the "md" extra and falls back to 0, which is
     * person mode.
     */
    public static int MODE_PERSON = 0;
    public static int MODE_TEXT = 1;
    private static int searchMode = MODE_PERSON; 

    /**
     * These theme colours are static and are read again from the current theme on each onCreate.
     * runSearch reads them for every row it builds.
     */
    static int headerTextColor;
    static int nameTextColor;
    static int durationTextColor;
    static int dateTextColor;
    static int employeeTextColor;
    static int noteTextColor;
    static int hintTextColor;

    private AdView adView;
    
    /**
     * Created while the activity is constructed on the main thread. runSearch runs on the
     * AsyncTask worker thread and posts every change to the live layout through this handler.
     */
    Handler       handler = new Handler();
    /**
     * Holds the most recent task only. Each new search first cancels it if it is not already
     * cancelled, so older tasks are never tracked once replaced.
     */
    SearchTask    searchTask = null;
    ConfigDatabaseSetup settings = null;
    DatabaseHelper2 dbHelper = null;
    ContentValues appConfig = null;
    /**
     * Maps a user id to "surname name" and is filled by loadUserNames. A typed name matches only
     * when it equals a value exactly after both are trimmed.
     */
    private TimestampedMap<Long, String> userNames = new TimestampedMap<>();
    /**
     * defaultUserId stays -1 and means that no user matched. customerId comes from the "cid" extra
     * and is -1 when that extra is absent.
     */
    long defaultUserId = -1, customerId = -1;
    /**
     * Stays -1 until runSearch measures a row checkbox. Once the search ends, -1 means no row was
     * built.
     */
    int checkBoxWidth = -1;

    /**
     * Static record of which menu entry opened the date picker. onActivityResult updates fromDate
     * only for srch_opt_from and treats every other value as toDate.
     */
    static int pendingDatePickerId = -1;
    /**
     * Both stay null until onCreate loads them from the saved range.
     */
    Calendar fromDate = null, toDate = null;
    AutoCompleteTextView customerEdit = null;
    Activity activity = this;

    /**
     * Receives the popup's menu id in arg1. onActivityResult also calls it directly with
     * srch_opt_save to resume an export once access is granted.
     */
    final Handler.Callback menuCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg){
            int menuId = msg.arg1;
            Intent pint = null;
            Calendar cal = null;

            switch (menuId) {
                case R.id.srch_opt_save:
                    // Resolves the typed name to a user id in the same way as onSearchClicked. In
                    // person mode an unmatched name leaves defaultUserId, and the export below is
                    // then skipped.
                    String userName = customerEdit.getText().toString().trim();
                    long curUserId = defaultUserId;
                    if (SearchReservationActivity.MODE_PERSON == searchMode) {
                        for (Map.Entry<Long, String> entry : userNames.entrySet()) {
                            String un = entry.getValue().trim();
                            if (userName.equals(un)) {
                                curUserId = entry.getKey();
                                break;
                            }
                        }
                    }

                    // Exports only when a person was resolved or when in text mode. In text mode
                    // curUserId stays -1.
                    if (curUserId != defaultUserId || SearchReservationActivity.MODE_TEXT == searchMode) {
                        String htmlPrefix;
                        userName = customerEdit.getText().toString();
                        if (userName == null) userName = "";
                        userName = userName.trim();
                        // In person mode spaces become underscores, so "Smith John" gives the
                        // prefix "Smith_John". Text mode uses a fixed localised prefix instead.
                        if (SearchReservationActivity.MODE_PERSON == searchMode)
                            htmlPrefix = userName.replace(" ", "_");
                        else {
                            htmlPrefix = getString(R.string.text_TextSearch_htmlPrefix);
                        }
                        // Each %tY%tm%td consumes the same Calendar three times to produce
                        // yyyymmdd. For 1 to 31 March 2024 this gives
                        // "Smith_John-20240301-20240331.html".
                        String htmlFullPath = htmlPrefix + "-" + String.format(Locale.getDefault(), "%tY%tm%td", fromDate, fromDate, fromDate) +
                                "-" + String.format(Locale.getDefault(), "%tY%tm%td", toDate, toDate, toDate) + ".html";
                        ActivityResultReader permissions = new ActivityResultReader();
                        // Without the grant, the code asks for it and stops here. onActivityResult
                        // re-sends srch_opt_save when a RESULT_OK result with request code 17032
                        // reports the grant.
                        if (!permissions.isGranted(activity)) {
                            permissions.requestGrant(activity);
                            break;
                        }
                        HtmlReports.exportSearchReport(activity, dbHelper, curUserId,
                                fromDate, toDate, appConfig.getAsString(getResources().getString(R.string.app_cfg_param_bcp_path)), 
                                htmlFullPath, userName, searchMode);
                    }
                    break;
                case R.id.srch_opt_from:
                case R.id.srch_opt_to:
                    // Passes the chosen end's current year, zero-based month and day to
                    // DatePickerAct. The range end being edited is remembered statically so
                    // onActivityResult can tell which end the reply belongs to.
                    pendingDatePickerId = menuId;
                    pint = new Intent(getApplicationContext(), DatePickerAct.class);
                    pint.putExtra("svi", menuId);
                    if (R.id.srch_opt_from == menuId)
                        cal = fromDate;
                    else
                        cal = toDate;
                    pint.putExtra("y", cal.get(Calendar.YEAR));
                    pint.putExtra("m", cal.get(Calendar.MONTH));
                    pint.putExtra("d", cal.get(Calendar.DAY_OF_MONTH));
                    startActivityForResult(pint, getApplicationContext().getResources().getInteger(R.integer.SEARCH_RESERVATIONS_ACTIVITY_ID));
                    break;
                case R.id.srch_opt_del:
                    // Acts only while checkbox rows exist. Clicking search rebuilds the rows, and
                    // the selection state is then passed to ExportHelper.clearSelection, which
                    // mirrors the back-key path in onKeyDown.
                    LinearLayout lLayout = (LinearLayout) activity.findViewById(R.id.cb_rows_ll);
                    if (lLayout.getChildCount() > 0) {
                        findViewById(R.id.search_btn).performClick();
                        ExportHelper.clearSelection(activity);
                    }
                    break;
                case R.id.opt_title_cb:
                case R.id.opt_descr_cb:
                case R.id.opt_highlight_cb:
                    // Toggling an option restarts the search with the customerId field, which is
                    // the intent's id, not the typed name. runSearch rereads the search
                    // preferences on every run.
                    AsyncTask st = searchTask;
                    if (null != st && !st.isCancelled()) {
                        searchTask.cancel(true);
                    }
                    searchTask = new SearchTask(handler, customerId);
                    searchTask.execute();
                    break;
                default:
                    break;
            }
            // Returns true for every id, including ids with no case.
            return true;
        }
    };
    
    final Handler.Callback okCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg){
            // Only the dialog's OK button is handled here. Any other id returns false.
            int menuId = msg.arg1;
            switch (menuId) {
                case R.id.ok_btn:
                    // The delete button calls countOrDeleteSelected with true and shows this dialog only
                    // when that returns more than 0. Confirming calls it with false, then reloads
                    // the results.
                    ExportHelper.countOrDeleteSelected(activity, dbHelper, false);
                    onSearchClicked((ImageView)findViewById(R.id.search_btn));
                    return true;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Builds the id to "surname name" map from the user table and clears it first, so users
     * removed since the last load drop out.
     */
    private boolean loadUserNames() {
        TimestampedMap<Long, String> userNames = new TimestampedMap<>();
        String tableName = getApplicationContext().getResources().getString(R.string.db_tbl_user);
        String[] columns = { BaseColumns._ID, getApplicationContext().getResources().getString(R.string.tc_user_name), getApplicationContext().getResources().getString(R.string.tc_user_surname) };
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(tableName, columns, null, null, null, null, null, null);
        this.userNames.clear();
        // Called with -1, the no-user id, on each reload.
        this.userNames.setTimestamp(defaultUserId);
        // A null or empty cursor leaves the map empty. onCreate then sets up no name suggestions.
        if (cursor != null && cursor.moveToFirst()) {
            Long id = new Long(0);
            do {
                id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                String surname = cursor.getString(cursor.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_user_surname)));
                String name = cursor.getString(cursor.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_user_name)));
                this.userNames.put(id, surname + " " + name);
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        // Always returns true, so the check in onCreate depends only on the mode and on whether
        // the map is empty.
        return true;
    }

    /**
     * Returns -1 date extras and an empty time, the same result onDestroy sets, and then finishes.
     * The switch has no break after the ok case, but the default case does nothing.
     */
    public boolean onOkClicked(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.ok_btn:
                Intent pint = new Intent();
                pint.putExtra("to_year", -1);
                pint.putExtra("to_month", -1);
                pint.putExtra("to_day", -1);
                pint.putExtra("to_time", "");
                setResult(RESULT_OK, pint);
                finish();
            default:
                break;
        }
        return true;
    }

    /**
     * An empty box does nothing. In person mode the trimmed text must equal a stored name exactly.
     * Text mode always starts a task, passing -1 as the id.
     */
    public boolean onSearchClicked(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.search_btn:
                String userName = customerEdit.getText().toString();
                if (null == userName || (userName.isEmpty())) return true;
                userName = userName.trim();
                long curUserId = defaultUserId;
                if (SearchReservationActivity.MODE_PERSON == searchMode) {
                    for (Map.Entry<Long, String> entry : userNames.entrySet()) {
                        String un = entry.getValue().trim();
                        if (userName.equals(un)) {
                            curUserId = entry.getKey();
                            break;
                        }
                    }
                }

                // In person mode an unmatched name starts no task, so the rows from the previous
                // search stay on screen.
                if (curUserId != defaultUserId || SearchReservationActivity.MODE_TEXT == searchMode) {
                    SearchTask st = searchTask;
                    if (null != st && !st.isCancelled()) {
                        searchTask.cancel(true);
                    }
                    searchTask = null;
                    searchTask = new SearchTask(handler, curUserId);
                    searchTask.execute();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Runs on the SearchTask worker thread. Every change to the visible layout is posted to the
     * handler, which keeps the clear step ahead of the row additions in the queue.
     */
    public void runSearch(long customerId) {
        String searchQuery = customerEdit.getText().toString();
        // Returns before anything is cleared, so a blank box leaves the old results in place.
        if (null == searchQuery || searchQuery.trim().isEmpty() ) return;
        searchQuery = searchQuery.trim();

        SharedPreferences sharedPref = getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE);
        // Each flag defaults to true when the preference has never been written.
        boolean searchInTitle = sharedPref.getBoolean(getString(R.string.appShPref_searchInTitle), true);
        boolean searchInDescr = sharedPref.getBoolean(getString(R.string.appShPref_searchInDescr), true);
        boolean searchInProgress = sharedPref.getBoolean(getString(R.string.appShPref_searchInProgress), true);
        boolean highlightText = sharedPref.getBoolean(getString(R.string.appShPref_highlightText), true);
        boolean searchIncludeTasks = sharedPref.getBoolean(getString(R.string.appShPref_searchIncludeTasks), true);
        // With neither box ticked both columns are searched (an empty column list is no SQL).
        if (!searchInTitle && !searchInDescr) searchInTitle = searchInDescr = true;

        String likeCriteria = "";
        // LIKE wildcards in the user's text are escaped so they match literally. For example,
        // "50%_off" becomes "50\%\_off" and is bound as "%50\%\_off%", which the ESCAPE clause
        // below reads as plain characters.
        if (searchMode == SearchReservationActivity.MODE_TEXT) {
            likeCriteria = customerEdit.getText().toString().trim();
            if (null == likeCriteria || likeCriteria.isEmpty() ) return;
            likeCriteria = likeCriteria
                    .replace("%", "\\%")
                    .replace("_", "\\_");
        }

        // These layout params are built once per search and shared by every row the loop creates.
        LinearLayout.LayoutParams clp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        clp3.setMargins(2 * getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 0, 0, 0);

        LinearLayout.LayoutParams rCBparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rCBparams.gravity = Gravity.CENTER_VERTICAL;
        rCBparams.setMargins( (int) (getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding) * 0.73f), 0, 0, 0);

        LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (1.0f * (float) getResources().getDimensionPixelSize(R.dimen.edit_text_height)) );
        cParams.setMargins(0, 0, 0, 0);
        cParams.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (1.0f * (float) getResources().getDimensionPixelSize(R.dimen.edit_text_height)) );
        rowParams.setMargins(0, 0, 0, 0);
        rowParams.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout.LayoutParams shiftPreserveParams = new LinearLayout.LayoutParams(1, LayoutParams.WRAP_CONTENT);
        shiftPreserveParams.setMargins(0, 0, 0, 0);
        shiftPreserveParams.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout.LayoutParams colBoxParams = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.grpColorBox_w),
                getResources().getDimensionPixelSize(R.dimen.grpColorBox_h));
        colBoxParams.setMargins(
                (getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding)),
                0,
                ((int) (1*getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin))), 0
        );
        colBoxParams.gravity = Gravity.CENTER_VERTICAL;

        // Clears both result columns and unticks the select-all box. Posting this before the query
        // keeps it ahead of the row insertions that the loop posts later.
        handler.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout cboxLayout = (LinearLayout) activity.findViewById(R.id.cb_rows_ll);
                cboxLayout.removeAllViews();

                LinearLayout textLayout = (LinearLayout) activity.findViewById(R.id.text_rows_ll);
                textLayout.removeAllViews();

                CheckBox allRecipients = (CheckBox) findViewById(R.id.all_cb);
                allRecipients.setChecked(false);
            }
        });

        String tableName = getApplicationContext().getResources().getString(R.string.db_tbl_reservation);
        String[] columns = new String[] { BaseColumns._ID,
            getResources().getString(R.string.tc_rsv_emp_id),
            getResources().getString(R.string.tc_rsv_year),
            getResources().getString(R.string.tc_rsv_month),
            getResources().getString(R.string.tc_rsv_day),
            getResources().getString(R.string.tc_rsv_hour),
            getResources().getString(R.string.tc_rsv_minute),
            getResources().getString(R.string.tc_rsv_grp_id),
            getResources().getString(R.string.tc_rsv_state),
            getResources().getString(R.string.tc_rsv_title),
            getResources().getString(R.string.tc_rsv_note),
            getResources().getString(R.string.tc_rsv_duration),
            getResources().getString(R.string.tc_rsv_persons_list),
        };

        // Rebuilds each row's stored year, zero-based month and day as a date text and compares it
        // with the range ends. For example, year 2024, month 2 and day 5 become '2024-03-05', and
        // the range values are formatted the same way, so BETWEEN compares dates correctly as text
        // and includes both ends.
        String whereClause = getResources().getString(R.string.tc_rsv_state)
                + " <> ? "
                + " AND " +
                "( strftime('%Y-%m-%d', " + getResources().getString(R.string.tc_rsv_year)
                    + "||'-'||substr('0' || (" + getResources().getString(R.string.tc_rsv_month) + "+1), -2)"
                    + " ||'-'||substr('0' || (" + getResources().getString(R.string.tc_rsv_day) + "), -2), "
                    + " '-0 day' )"
                + " BETWEEN"
                + " strftime('%Y-%m-%d', " + fromDate.get(Calendar.YEAR)
                    + "||'-'||substr('0' || ("+fromDate.get(Calendar.MONTH)+"+1), -2)"
                    + " ||'-'||substr('0' || ("+fromDate.get(Calendar.DAY_OF_MONTH)+"), -2), "
                    + " '-0 day' )"
                + " AND"
                + " strftime('%Y-%m-%d', " + toDate.get(Calendar.YEAR)
                    + "||'-'||substr('0' || ("+toDate.get(Calendar.MONTH)+"+1), -2)"
                    + " ||'-'||substr('0' || ("+toDate.get(Calendar.DAY_OF_MONTH)+"), -2), "
                    + " '-0 day' ) )";
        
        // Text mode adds one LIKE test on the title, on the note, or on title||note when both are
        // chosen. With both chosen, a match may run across the join between the two columns.
        if (searchMode == SearchReservationActivity.MODE_TEXT) {
            whereClause += " AND ";
            boolean counted = false;
            if (searchInTitle) {
                whereClause = whereClause + getResources().getString(R.string.tc_rsv_title);
                counted = true;
            }
            if (searchInDescr) {
                if (counted ) whereClause = whereClause + "||";
                whereClause = whereClause + getResources().getString(R.string.tc_rsv_note);
            }
            // the search text is bound as a parameter
            whereClause = whereClause + " LIKE ? ESCAPE '\\'";
        }

        String orderBy = activity.getString(R.string.tc_rsv_year) + "," +
            activity.getString(R.string.tc_rsv_month) + "," +
            activity.getString(R.string.tc_rsv_day) + "," +
            activity.getString(R.string.tc_rsv_hour) + "," +
            activity.getString(R.string.tc_rsv_minute);
        // Rows in the APPOINTMENT_STATE_IN_CACHE state are excluded. The order of the values array
        // follows the ? placeholders: the state first, then the LIKE pattern in text mode.
        String whereValue = "" + getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE);
        String[] values = (searchMode == SearchReservationActivity.MODE_TEXT)
                ? new String[] { whereValue, "%" + likeCriteria + "%" }
                : new String[] { whereValue };
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Results come sorted by date and time, and the finally block below closes the cursor even
        // if building the rows throws.
        Cursor c = db.query(tableName, columns, whereClause, values, null, null, orderBy, null);
        try {

        Calendar cal = Calendar.getInstance();

        int checkBoxDrawableId = ThemeUtils.getThemeResourceId(activity, R.attr.cb_custom);
        // Reset on every run so the check after the loop shows whether this search built any row.
        checkBoxWidth = -1;

        // Maps a group id to the drawable used as that group's colour box.
        HashMap<Long, Integer> iconMap = CustomerGroupDao.mapIconsById(activity, dbHelper);
        
        if (c != null && c.moveToFirst()) {
            do {
                final int yearValue, monthValue, dayValue, hour, minute;
                final String title;
                int duration, dhr, dmin;
                long evId, grpId;
                final String timeText;
                String txt, surname, name, durationText, personsText0;
                ContentValues pVals;

                // The SQL does not filter by person. In person mode, rows whose persons list lacks
                // customerId are skipped here, so only reservations naming that person produce
                // rows.
                ArrayList<Long> pl = ReservationDb.parseIds(c.getString(c.getColumnIndex(activity.getString(R.string.tc_rsv_persons_list))));
                if (searchMode == SearchReservationActivity.MODE_PERSON && !pl.contains(customerId)) {
                } else {
                    evId = c.getLong(c.getColumnIndex(BaseColumns._ID));
                    int eid = c.getInt(c.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_rsv_emp_id)));
                    yearValue = c.getInt(c.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_rsv_year)));
                    monthValue = c.getInt(c.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_rsv_month)));
                    dayValue = c.getInt(c.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_rsv_day)));
                    hour = c.getInt(c.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_rsv_hour)));
                    minute = c.getInt(c.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_rsv_minute)));
                    grpId = c.getLong(c.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_rsv_grp_id)));
                    String personsList = c.getString(c.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_rsv_persons_list)));

                    String titleValue = c.getString(c.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_rsv_title)));
                    title = (null == titleValue) ? "" : titleValue;
                    // The month column is zero-based, like Calendar's own. For example, 2024, 2, 5
                    // formats as "5 Mar 2024" in an English locale.
                    cal.set(yearValue, monthValue, dayValue);
                    String dateText = String.format(Locale.getDefault(), "%te %tb %tY", cal, cal, cal);
                    timeText = DateFormatter.formatClock(getApplicationContext(), hour, minute);
                    txt = dateText + "  ";
                    TextView dayTV = new TextView(getApplicationContext());
                    dayTV.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0, 0, 0);
                    ThemeUtils.setTextViewAppearance(this.activity, dayTV, R.style.dataForm_labelStyle);
                    dayTV.setText(txt + timeText);
                    dayTV.setTextColor(dateTextColor);
                    dayTV.setSingleLine(true);
                    dayTV.setEllipsize(TruncateAt.END);
                    dayTV.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                        
                    // employee name
                    TextView empTV = new TextView(getApplicationContext());
                    empTV.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0, 0, 0);
                    ThemeUtils.setTextViewAppearance(this.activity, empTV, R.style.dataForm_labelStyle);
                    empTV.setTextColor(employeeTextColor);
                    empTV.setSingleLine(true);
                    empTV.setEllipsize(TruncateAt.END);
                    empTV.setGravity(Gravity.CENTER_VERTICAL);
                    empTV.setText(EmployeeTable.getDisplayName(eid, activity, dbHelper));

                    // Duration is in minutes and is split into hours and the remainder. For
                    // example, 135 gives 2 hours and 15 minutes, 60 gives hours only, and 0 gives
                    // an empty text. Each part is left-padded by the %-2s %-3s format.
                    duration = c.getInt(c.getColumnIndex(activity.getString(R.string.tc_rsv_duration)));
                    durationText = "";
                    dhr = duration / 60;
                    if (dhr > 0) {
                        durationText = String.format("%-2s %-3s", (dhr), activity.getString(R.string.text_unit_hours));
                    }
                    dmin = duration % 60;
                    if (dmin > 0) {
                        durationText += " " + String.format("%-2s %-3s", dmin, activity.getString(R.string.text_unit_minutes));
                    }
                    TextView durationTV = new TextView(getApplicationContext());
                    durationTV.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0, 0, 0);
                    ThemeUtils.setTextViewAppearance(this.activity, durationTV, R.style.dataForm_labelStyle);
                    durationTV.setText(durationText);
                    durationTV.setTextColor(durationTextColor);
                    durationTV.setSingleLine(true);
                    durationTV.setEllipsize(TruncateAt.END);
                    durationTV.setGravity(Gravity.CENTER_VERTICAL);

                    // The row checkbox carries the reservation id so the delete path can find
                    // which reservations are selected.
                    CheckBox rCheckBox = new RecipientCheckBox(activity, evId);
                    rCheckBox.setButtonDrawable(checkBoxDrawableId);

                    // The checkbox is measured before it is laid out. checkBoxWidth ends up as the
                    // width of the last row's checkbox and becomes the signal that at least one
                    // row was built.
                    rCheckBox.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    checkBoxWidth = rCheckBox.getMeasuredWidth();

                    TextView tvRCbox = new TextView(getApplicationContext());
                    tvRCbox.setPadding(0, 0, 0, 0);
                    ThemeUtils.setTextViewAppearance(activity, tvRCbox, R.style.dataForm_labelStyle);
                    tvRCbox.setText("");

                    // one pixel wide checkbox at the start of the text row
                    CheckBox shiftPreserveBox = new CheckBox(activity);
                    shiftPreserveBox.setButtonDrawable(checkBoxDrawableId);
                    shiftPreserveBox.setWidth(1);
                    shiftPreserveBox.setBackgroundColor(1122867);
                    
                    View colorBox = new View(activity);

                    colorBox.setClickable(false);
                    // A reservation whose group was deleted gets no colour box.
                    if (iconMap.containsKey(grpId)) colorBox.setBackgroundResource(iconMap.get(grpId));
                    
                    final TextView titleTV = new TextView(getApplicationContext()); 
                    titleTV.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0,
                             activity.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0);
                    titleTV.setGravity(Gravity.CENTER_VERTICAL);
                    ThemeUtils.setTextViewAppearance(activity, titleTV, R.style.dataForm_labelStyle);
                    titleTV.setTextColor(nameTextColor);
                    // Highlighting is on only in text mode, when the title is searched and the
                    // highlight preference is set. Otherwise the title is passed to
                    // ExportHelper.highlightMatches without highlighting.
                    titleTV.setText(ExportHelper.highlightMatches(activity, title,
                            searchQuery, 35,
                            (searchMode == SearchReservationActivity.MODE_TEXT) && searchInTitle && highlightText
                            ));
                    titleTV.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    titleTV.setSingleLine(true);
                    titleTV.setEllipsize(TruncateAt.END);
                    
                    personsText0 = "";
                    // Ids with no user record are skipped, and names are joined as "( A, B )".
                    // Once the text passes 100 characters it is cut to 100, followed by "...", and
                    // the loop stops. The closing " )" is appended after that.
                    if (null != personsList && !personsList.isEmpty()) {
                        for (long pid : ReservationDb.parseIds(personsList)) {
                            pVals = ContactDao.getUserValues(pid, activity, dbHelper);
                            if (null == pVals) continue;
                            surname = pVals.getAsString(activity.getString(R.string.tc_user_surname));
                            if (!surname.isEmpty()) surname += " ";
                            name = surname + pVals.getAsString(activity.getString(R.string.tc_user_name));
                            personsText0 += (
                                    personsText0.isEmpty()
                                    ? "( "
                                    : ", "
                                    ) + name;
                            if (personsText0.length() > 100) {
                                personsText0 = personsText0.substring(0, 100) + "...";
                                break;
                            }
                        }
                        if (!personsText0.isEmpty()) {
                            personsText0 += " )";
                        }
                    }
                    
                    TextView peopleTV = new TextView(activity.getApplicationContext());
                    // The persons view is styled only when there is text, and it is added to the
                    // row only in that case.
                    if (!personsText0.isEmpty()) {
                        peopleTV.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0,
                                activity.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0);
                        peopleTV.setGravity(Gravity.CENTER_VERTICAL);
                        ThemeUtils.setTextViewAppearance(activity, peopleTV, R.style.dataForm_labelStyle);
                        peopleTV.setText(personsText0);
                        peopleTV.setTextColor(nameTextColor);
                        peopleTV.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                        peopleTV.setSingleLine(true);
                        peopleTV.setEllipsize(TruncateAt.END);
                    }
                    
                    // Newlines in the note become spaces so it fits the single-line,
                    // end-ellipsised view.
                    txt = c.getString(c.getColumnIndex(activity.getString(R.string.tc_rsv_note)));
                    if (null == txt) txt = "";
                    txt = txt.replace("\n", " ");
                    // Action Note 
                    TextView noteTV = new TextView(activity.getApplicationContext());
                    noteTV.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0,
                            activity.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0);
                    noteTV.setGravity(Gravity.CENTER_VERTICAL);
                    ThemeUtils.setTextViewAppearance(activity, noteTV, R.style.dataForm_labelStyle);
                    noteTV.setTextColor(noteTextColor);
                    noteTV.setText(ExportHelper.highlightMatches(activity, txt,
                            searchQuery, 50,
                            (searchMode == SearchReservationActivity.MODE_TEXT) && searchInDescr && highlightText
                            ));
                    noteTV.setTypeface(Typeface.DEFAULT, (searchMode == SearchReservationActivity.MODE_TEXT)
                            ? Typeface.ITALIC
                            : Typeface.ITALIC
                        );
                    noteTV.setSingleLine(true);
                    noteTV.setEllipsize(TruncateAt.END);
                    
                    // Final aliases let the posted Runnables capture these shared params.
                    final LinearLayout.LayoutParams frowParams = cParams;

                    LinearLayout.LayoutParams rll34params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
                    // The checkbox row goes into cb_rows_ll, and the matching text row goes into
                    // text_rows_ll. Both are posted in the same order, so the two columns stay
                    // aligned row for row.
                    final LinearLayout rll34 = new LinearLayout(activity);

                    rll34.setLayoutParams(rll34params);
                    rll34.setOrientation(LinearLayout.HORIZONTAL);
                    rll34.setPadding(
                            getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin),
                            0,
                            getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin), 0
                            );
                    rll34.addView(rCheckBox, rCBparams); // RECIPIENT CHECK_BOX
                    rll34.addView(tvRCbox, clp3); // empty space

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            LinearLayout llayout = (LinearLayout) activity.findViewById(R.id.cb_rows_ll);
                            llayout.addView(rll34, frowParams);
                        }
                    });

                    final LinearLayout.LayoutParams fshiftPreserveParams = shiftPreserveParams;
                    final LinearLayout.LayoutParams fcolBoxParams = colBoxParams;

                    LinearLayout rlayout = new LinearLayout(activity);
                    
                    rlayout.setOrientation(LinearLayout.HORIZONTAL);
                    // Sets a minimum row width from the screen width. For example, on a 1080-pixel
                    // screen with a 60-pixel checkbox and the checkbox column visible, 1080 - 90 =
                    // 990; with the column hidden, two layout margins are subtracted instead. A
                    // result of 10 or less is not applied.
                    if (checkBoxWidth > 10) {
                        int colorBoxWidth = DisplayUtils.getScreenSize(activity)[0];
                        if (findViewById(R.id.cb_rows_ll).getVisibility() == View.VISIBLE)
                            colorBoxWidth -= (int) (1.5 * (float) checkBoxWidth); 
                        else 
                            colorBoxWidth -= 2 * getResources().getDimensionPixelSize (R.dimen.dialog_layout_margin);
                        if (colorBoxWidth > 10) rlayout.setMinimumWidth(colorBoxWidth);
                    }

                    rlayout.addView(shiftPreserveBox, fshiftPreserveParams);
                    rlayout.addView(colorBox, fcolBoxParams); // group color
                    rlayout.addView(dayTV, clp3); // date and time
                    rlayout.addView(durationTV, clp3); // duration
                    rlayout.addView(empTV, clp3); // employee
                    
                    // Date, duration, employee and note are always added. Title and persons are
                    // added only when they have text.
                    if (!title.isEmpty()) rlayout.addView(titleTV, clp3);
                    if (!personsText0.isEmpty()) rlayout.addView(peopleTV, clp3);
                    rlayout.addView(noteTV, clp3);
                    rlayout.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.todoRowBackground));

                    rlayout.setPadding(0,
                             0,
                             0, 0
                            );
                    rlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row's date and time go to CsAppMl21Activity only in person mode
                            // when the activity was started with a "cid" extra. Otherwise they are
                            // returned to the caller and this activity finishes.
                            if (
                                SearchReservationActivity.MODE_PERSON == searchMode &&
                                    activity.getIntent() != null && activity.getIntent().hasExtra("cid")
                            ) {
                                Intent pint = new Intent(activity, CsAppMl21Activity.class);
                                pint.putExtra("to_year", yearValue);
                                pint.putExtra("to_month", monthValue);
                                pint.putExtra("to_day", dayValue);
                                pint.putExtra("to_time", timeText);
                                startActivity(pint);
                            } else {
                                Intent pint = new Intent();
                                pint.putExtra("to_year", yearValue);
                                pint.putExtra("to_month", monthValue);
                                pint.putExtra("to_day", dayValue);
                                pint.putExtra("to_time", timeText);
                                setResult(RESULT_OK, pint);
                                finish();
                            }
                        }
                    });

                    final LinearLayout llayoutX = rlayout;
                    final LinearLayout.LayoutParams rowParamsX = rowParams;
                    // Posted after this reservation's checkbox row, so the row's index in
                    // text_rows_ll equals its index in cb_rows_ll.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            LinearLayout layout = (LinearLayout) activity.findViewById(R.id.text_rows_ll);
                            layout.addView(llayoutX, rowParamsX);
                        }
                    }); 
                }
            } while (c.moveToNext());
        }
        // If no row was built, the select-all row, the checkbox column and the delete button are
        // hidden and OK is shown. If rows were built, the visibility of these controls is left as
        // it is.
        if (checkBoxWidth == -1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.allCboxRow_ll).setVisibility(View.GONE);
                    findViewById(R.id.cb_rows_ll).setVisibility(View.GONE);
                    findViewById(R.id.delBtn_btn).setVisibility(View.GONE);
                    findViewById(R.id.ok_btn).setVisibility(View.VISIBLE);
                }
            });            
        }
        } finally {
            if (c != null) c.close();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result other than RESULT_OK is ignored, including a cancelled date picker.
        if (resultCode != RESULT_OK) return;
        // This result comes back from the access request made by the save option. Once access is
        // confirmed, the backup path is relocated and the export is retried through menuCallback.
        if (requestCode == 17032) {
            ActivityResultReader arr = new ActivityResultReader();
            arr.readResult(activity, data);
            if (arr.isGranted(getApplicationContext())) {
                ConfigDatabaseSetup.relocateBackupPath(getApplicationContext());
                android.os.Message m = new android.os.Message();
                m.arg1 = R.id.srch_opt_save;
                menuCallback.handleMessage(m);
            }
            return;
        }
        // The start of the range is set to 00:00:00 and the end to 23:56:00. Each is saved so
        // onCreate can restore it. The search is re-run here in text mode, and in person mode when
        // the box holds an exact user name (the picker is a dialog, so onStart does not re-run it).
        if (data.hasExtra("to_year") && data.hasExtra("to_month") && data.hasExtra("to_day")) {
            if (pendingDatePickerId == R.id.srch_opt_from) {
                fromDate.set(Calendar.YEAR, data.getExtras().getInt("to_year"));
                fromDate.set(Calendar.MONTH, data.getExtras().getInt("to_month"));
                fromDate.set(Calendar.DAY_OF_MONTH, data.getExtras().getInt("to_day"));
                fromDate.set(Calendar.HOUR_OF_DAY, 0);
                fromDate.set(Calendar.MINUTE, 0);
                fromDate.set(Calendar.SECOND, 0);
                ExportHelper.saveDateRange(getApplicationContext(), true, fromDate.getTimeInMillis());
            } else {
                toDate.set(Calendar.YEAR, data.getExtras().getInt("to_year"));
                toDate.set(Calendar.MONTH, data.getExtras().getInt("to_month"));
                toDate.set(Calendar.DAY_OF_MONTH, data.getExtras().getInt("to_day"));
                toDate.set(Calendar.HOUR_OF_DAY, 23);
                toDate.set(Calendar.MINUTE, 56);
                toDate.set(Calendar.SECOND, 0);
                ExportHelper.saveDateRange(getApplicationContext(), false, toDate.getTimeInMillis());
            }
            TextView mTextView = findViewById(R.id.hdr_label);
            mTextView.setText(DateFormatter.formatDayMonthYear(activity, fromDate) + "  -  " + DateFormatter.formatDayMonthYear(activity, toDate));
            // Unlike the text-mode call, the loop below runs in both modes. It starts a task only
            // when the box text equals a stored name exactly.
            if (searchMode == MODE_TEXT) onSearchClicked(findViewById(R.id.search_btn));
            String userName = customerEdit.getText().toString().trim();
            Iterator<Map.Entry<Long, String>> it = userNames.entrySet().iterator();
            Map.Entry<Long, String> pair;
            while (it.hasNext()) {
                pair = it.next();
                String un = pair.getValue().trim();
                if (!userName.equals(un))
                    continue;
                SearchTask st = searchTask;
                if (null != st && !st.isCancelled()) {
                    searchTask.cancel(true);
                }
                searchTask = null;
                searchTask = new SearchTask(handler, pair.getKey());
                searchTask.execute();
                break;
            }
        }
    }

    /**
     * Re-running the search rebuilds the rows, whose minimum width depends on the current screen
     * width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        findViewById(R.id.search_btn).performClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView, and the row colours are read from it.
        ThemeUtils.applyTheme(activity);
        headerTextColor = ThemeUtils.getThemeColor(activity, R.attr.textColor_r1);
        dateTextColor = ThemeUtils.getThemeColor(activity, R.attr.textColor_r2);
        durationTextColor = ThemeUtils.getThemeColor(activity, R.attr.textColor_r3);
        employeeTextColor = ThemeUtils.getThemeColor(activity, R.attr.textColor_r4);
        hintTextColor = ThemeUtils.getThemeColor(activity, R.attr.textColor_r5);
        nameTextColor = ThemeUtils.getThemeColor(activity, R.attr.textColor_r6);
        noteTextColor = ThemeUtils.getThemeColor(activity, R.attr.textColor_trd);

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.search_reservation_layout);

        // The ad view is loaded and shown only when TrialPeriods grants no free access, and it is
        // hidden otherwise. The lifecycle methods below skip adView while it is null.
        if (!TrialPeriods.hasFreeAccess(activity)) {
            AdConsentManager adConsent = new AdConsentManager();
            this.adView = (AdView) findViewById(R.id.adView);
            this.adView.loadAd(adConsent.createAdRequest(activity));
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.adView).setVisibility(View.GONE);
        }

        // "cid" preselects a person and "md" picks the mode. Both are read before the hint and the
        // suggestion setup, which depend on them.
        if (this.getIntent() != null)
            customerId = this.getIntent().getLongExtra("cid", -1);
        if (this.getIntent() != null)
            searchMode = this.getIntent().getIntExtra("md", 0);
        settings = new ConfigDatabaseSetup(getApplicationContext());
        appConfig = ConfigDatabaseSetup.readConfigValues(getApplicationContext());
        dbHelper = new DatabaseHelper2(getApplicationContext());
        customerEdit = (AutoCompleteTextView) findViewById(R.id.customer_edit);
        customerEdit.setHint(
            SearchReservationActivity.MODE_PERSON == searchMode
                ? getApplicationContext().getResources().getString(R.string.text_enter_personname_prompt)
                : getApplicationContext().getResources().getString(R.string.text_enter_text_prompt)
            );
        // dbHelper is created here and closed in onDestroy. Each search opens its readable
        // database from it.
        defaultUserId = -1;

        ((ImageView)findViewById(R.id.search_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSearchClicked(view);
            }
        });
        
        // The selection controls start hidden. runSearch hides them again whenever a search builds
        // no row.
        findViewById(R.id.allCboxRow_ll).setVisibility(View.GONE);
        LinearLayout cboxLayout = (LinearLayout) activity.findViewById(R.id.cb_rows_ll);
        cboxLayout.setVisibility(View.GONE);

        ExportHelper.initSelectionControls(activity);
        ImageButton delBtn = (ImageButton)findViewById(R.id.delBtn_btn);
        // The delete confirmation dialog reports back through okCallback.
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (0 < ExportHelper.countOrDeleteSelected(activity, dbHelper, true))
                    ConfirmDialog.showConfirmDialog(view, "?", "", okCallback, false);
            }
        });

        findViewById(R.id.delBtn_btn).setVisibility(View.GONE);
        findViewById(R.id.ok_btn).setVisibility(View.VISIBLE);

        ImageButton okCancel = (ImageButton)findViewById(R.id.ok_btn);
        okCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOkClicked(view);
            }
        });

        // The fields are null on every fresh instance, so the range is always loaded from the
        // values ExportHelper saved.
        if (null == fromDate) {
            fromDate = Calendar.getInstance();
            fromDate.setTimeInMillis(ExportHelper.loadDateRange(getApplicationContext(), true));
        }
        if (null == toDate) {
            toDate = Calendar.getInstance();
            toDate.setTimeInMillis(ExportHelper.loadDateRange(getApplicationContext(), false));
        }

        TextView mTextView = findViewById(R.id.hdr_label);
        mTextView.setText(DateFormatter.formatDayMonthYear(activity, fromDate) + "  -  " + DateFormatter.formatDayMonthYear(activity, toDate));

        // The menu button and the options menu key both open the same popup, which is given the
        // current range and mode.
        View mImgButton = findViewById(R.id.menu_btn);
        mImgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchOptionsPopup spop = new SearchOptionsPopup();
                spop.showSearchOptions(activity, menuCallback, fromDate, toDate,
                        SearchReservationActivity.MODE_TEXT == searchMode);
            }
        });

        // Suggestions and the auto-search watcher are set up only in person mode and only when
        // users exist.
        if (loadUserNames() && (searchMode == SearchReservationActivity.MODE_PERSON) && !userNames.isEmpty()) {
            int i = 0;
            suggestedNames = new String[userNames.size()];
            for (String userName : userNames.values()) {
                suggestedNames[i++] = userName.trim();
            }

            customerEdit = (AutoCompleteTextView) findViewById(R.id.customer_edit);
            suggestionAdapter = new SuggestionAdapter(this, android.R.layout.simple_dropdown_item_1line, suggestedNames, userNames);
            customerEdit.setAdapter(suggestionAdapter);

            customerEdit.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    // Each edit compares the whole trimmed text with every stored name. An exact
                    // match hides the keyboard and replaces any running search with one for that
                    // user.
                    String query = customerEdit.getText().toString().trim();
                    Iterator<Map.Entry<Long, String>> it = userNames.entrySet().iterator();
                    Map.Entry<Long, String> pair;
                    while (it.hasNext()) {
                        pair = it.next();
                        String un = pair.getValue().trim();
                        if (!query.equals(un))
                            continue;
                        ThemeUtils.hideKeyboard(activity, customerEdit);
                        SearchTask st = searchTask;
                        if (null != st && !st.isCancelled()) {
                            searchTask.cancel(true);
                        }
                        searchTask = null;
                        searchTask = new SearchTask(handler, pair.getKey());
                        searchTask.execute();
                        break;
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        }
        // Fills the box with the preselected user's name. In person mode this triggers the watcher
        // above, which starts a search at once; onStart then searches again.
        if (customerId != -1) {
            Iterator<Map.Entry<Long, String>> it = userNames.entrySet().iterator();
            Map.Entry<Long, String> pair;
            while (it.hasNext()) {
                pair = it.next();
                if (pair.getKey() != customerId)
                    continue;
                customerEdit.setText(pair.getValue());
                break;
            }
        }
    }

    /**
     * Opens the options popup in place of a menu and returns false, so no system menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SearchOptionsPopup spop = new SearchOptionsPopup();
        spop.showSearchOptions(activity, menuCallback, fromDate, toDate, 
                SearchReservationActivity.MODE_TEXT == searchMode);
        return false;
    }

    /**
     * The running search is cancelled and the database helper is closed. The result is then set
     * with the same -1 date extras that onOkClicked sends.
     */
    @Override
    protected void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        SearchTask st = searchTask;
        if (null != st && !st.isCancelled()) {
            searchTask.cancel(true);
        }
        searchTask = null;
        if (null != dbHelper) {
            dbHelper.close();
        }
        Intent pint = new Intent();
        pint.putExtra("to_year", -1);
        pint.putExtra("to_month", -1);
        pint.putExtra("to_day", -1);
        pint.putExtra("to_time", "");
        setResult(RESULT_OK, pint);
        super.onDestroy();
    }

    /**
     * While the checkbox column is visible, Back leaves selection mode by re-running the search
     * and clearing the selection. Otherwise it finishes with RESULT_OK and no extras.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                LinearLayout llayout = (LinearLayout) activity.findViewById(R.id.cb_rows_ll);
                if (llayout.getVisibility() == View.VISIBLE) {
                    findViewById(R.id.search_btn).performClick();
                    ExportHelper.clearSelection(activity);
                    return true;
                }
                setResult(RESULT_OK);
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The ad is paused and resumed together with the activity.
     */
    @Override
    protected void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
    }

    /**
     * Clears both result columns and then re-runs the search for whatever the box holds. A blank
     * box leaves the list empty.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LinearLayout cboxLayout = (LinearLayout) activity.findViewById(R.id.cb_rows_ll);
        cboxLayout.removeAllViews();
        LinearLayout textLayout = (LinearLayout) activity.findViewById(R.id.text_rows_ll);
        textLayout.removeAllViews();
        onSearchClicked(findViewById(R.id.search_btn));
    }
    
    /**
     * Carries the user id for one search. Before the search it disables the search and OK buttons,
     * and after it finishes normally it enables them again.
     */
    class SearchTask extends AsyncTask<Void, Void, Integer> {
        private Handler handler = null;
        private long customerId = -1;
        public SearchTask(Handler handler, long customerId) {
            this.customerId = customerId;
            this.handler = handler;
        }
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (null == handler)
                return 0;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((ImageView)activity.findViewById(R.id.search_btn)).setEnabled(false);
                    ((ImageButton)activity.findViewById(R.id.ok_btn)).setEnabled(false);
                    ThemeUtils.hideKeyboard(activity, customerEdit);
                }
            });
            // Waits 200 ms before searching. An interrupt from cancel(true) ends the wait early,
            // and runSearch still runs.
            try { Thread.sleep(200); } catch(Exception ignoredE) {}
            // Any exception from runSearch is swallowed, so the task always returns 0.
            try { runSearch(customerId); } catch(Exception E) {}
            return 0;
        }

        @Override
        protected void onPostExecute(Integer res) {
            if (null == handler)
                return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((ImageView)activity.findViewById(R.id.search_btn)).setEnabled(true);
                    ((ImageButton)activity.findViewById(R.id.ok_btn)).setEnabled(true);
                }
            });
        }
    }
}
