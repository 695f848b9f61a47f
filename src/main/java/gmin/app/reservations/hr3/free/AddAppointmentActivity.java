/*
 * Shows a form for creating or editing one row of the reservation table and writes it back when OK
 * is tapped. onCreate reads the row id, date, time and employee from the intent and wires the
 * buttons, whose dialogs and sub-activities answer through Handler.Callback fields or
 * onActivityResult. onStart runs on each return to the screen. It reloads settings and customer
 * names and, for an existing row, calls loadAppointment, which fills only the fields still holding
 * their unset markers, so edits made on the form survive. saveAppointment checks group, reminders,
 * employee and SMS setup, then updates or inserts the row and rebuilds reminders.
 */
package gmin.app.reservations.hr3.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import gmin.app.reservations.hr3.free.timeline.ActTimeLine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import app.reservations.ui.AdConsentManager;
import app.reservations.ui.AvailabilityDao;
import common.ChangeTracker;
import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.ConfirmDialog;
import app.reservations.ui.ContactDao;
import app.reservations.ui.CustomerGroupDao;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.DateFormatter;
import app.reservations.ui.DurationClockDialog;
import app.reservations.ui.EmployeeRecord;
import app.reservations.ui.EmployeeTable;
import app.reservations.ui.FooterAnimator;
import app.reservations.ui.GroupDao;
import app.reservations.ui.GroupSelectDialog;
import app.reservations.ui.GroupSelectDialogs;
import app.reservations.ui.ItemPopupHelper;
import app.reservations.ui.LicenseChecker;
import app.reservations.ui.OptionListDialogs;
import app.reservations.ui.PermissionHelper;
import app.reservations.ui.ReminderCalculator;
import app.reservations.ui.ReservationDb;
import app.reservations.ui.RtcTimerView;
import app.reservations.ui.ServiceLine;
import app.reservations.ui.ServiceLineBuilder;
import app.reservations.ui.SuggestionAdapter;
import app.reservations.ui.ThemeUtils;
import app.reservations.ui.TimestampedMap;
import app.reservations.ui.TrialPeriods;
import app.reservations.ui.WhatsAppHelper;
import power.WakeLockHelper;
import app.prefs.EmployeeSmsNotifier;
import app.prefs.ReminderScheduler;
import app.prefs.ReservationSmsSender;
import app.prefs.SmsReminderSender;
import widgets.PersonNameView;

/**
 * Many fields are static, so their values outlive a single instance of the activity and are seen
 * by every instance. onCreate resets the date, time, appointment id, employee and edit flag from
 * the launching intent each time, but the customer map, adapter and settings keep whatever the
 * last load put there.
 */
public class AddAppointmentActivity  extends Activity{


    private AdView adView;
    private FooterAnimator footer;

    /**
     * Reservation table name, read from resources in onCreate and used as the table of the query
     * in loadAppointment.
     */
    static String reservationTable;
    /**
     * Maps each user row's _id to "surname name". loadCustomerNames clears and refills it. The
     * filter, the item click and the text watcher all compare against the trimmed values.
     */
    private static TimestampedMap<Long,String> customerNames = new TimestampedMap<>();
    /**
     * Trimmed customer names in the map's iteration order, rebuilt on every setupCustomerFilter
     * call as the source array of the suggestion adapter.
     */
    private static String[] customerNameArray;
    private static ArrayAdapter<String> suggestionAdapter;

    private DatabaseHelper2 dbHelper;
    private ConfigDatabaseSetup configHelper;
    /**
     * Config values, read in onCreate and again in every onStart. They supply the time slot size,
     * the default duration keys and the useGsm flag, and they are passed to every conflict check.
     */
    static ContentValues settings;

    // Appointment datetime
    private static int year;
    /**
     * Together with year, these hold the appointment start in Calendar terms. month is zero-based
     * as Calendar.MONTH returns it, and hour runs 0 to 23 as HOUR_OF_DAY. If any one of them
     * arrives from the intent as -1, onCreate replaces all five with the current time.
     */
    private static int month;
    private static int day;
    private static int hour;
    private static int minute;

    /**
     * Id of the customer whose exact name is in the filter box, or -1. The add-customer button
     * opens the customer list when this is -1 and the box is empty; otherwise it opens the user
     * form with this id.
     */
    static long selectedCustomerId;
    /**
     * Header text of the current date and time. updateDateTimeLabels refreshes it, and the SMS and
     * email templates substitute it for the date placeholder.
     */
    String dateText;
    /**
     * Row id being edited, or -1 for a new appointment. It decides load versus defaults in
     * onStart, update versus insert on save, whether the delete button shows and whether the draft
     * timer row is cleared.
     */
    private static long appointmentId;
    /**
     * Employee assigned to the appointment, or -1 when none is chosen; saving with -1 opens the
     * employee selector instead of writing the row.
     */
    private static long employeeId = -1;

    // Person row to click again after a permission request
    private LinearLayout pendingPersonLayout = null;

    /**
     * Becomes true only when the date or time picker returns a value different from the one it was
     * opened with. Then the header turns white, the result intent carries y, m and d, the row is
     * saved in the OK state and the client SMS is sent.
     */
    static boolean isEdited = false;
    /**
     * True when the loaded row's state equals APPOINTMENT_STATE_IN_CACHE. Only loadAppointment
     * sets it, and onCreate resets it. While it is true, saving sends no SMS and the delete
     * confirmation does nothing.
     */
    private boolean inCache;


    /**
     * Request code for ServiceSelectAct; onActivityResult reads the chosen services from the "svi"
     * extra when this code comes back.
     */
    private static final int serviceRequestCode = 43612;

    /**
     * View that shows the timer stored on row rtcId; onDestroy stops its ticker.
     */
    RtcTimerView rtcTimer;
    /**
     * Row that holds the timer fields. It is the appointment's own id when editing and the draft
     * row's id when creating. It stays 0 when an existing non-empty draft row 0 is reused.
     */
    long rtcId = 0;
    /**
     * Created in the initializer, so it is bound to the thread constructing the activity. It posts
     * the deferred list refreshes, the SMS hint and the delayed save.
     */
    private final Handler handler;

    // Fields for detecting if appointment has changed
    private Integer origYear = null;
    /**
     * These stay null until the first loadAppointment finishes. After that they keep the values
     * first read from the row. A non-null origYear is what stops later onStart loads from
     * overwriting the date, time and employee. Saving compares against them to decide whether
     * reminders changed and whether the employee changed.
     */
    private Integer origMonth = null;
    private Integer origDay = null;
    private Integer origHour = null;
    private Integer origMinute = null;
    private Integer origDuration = null;
    private Boolean origInCache = null;
    private Long origGroupId = null;
    private Long origEmployeeId = null;



    /**
     * The activity itself, kept so that anonymous listeners and callbacks can pass an Activity or
     * Context without qualifying this.
     */
    private final Activity host;

    EditText titleField;
    EditText noteField;
    AutoCompleteTextView customerFilter;
    private boolean filterWatcherAdded = false;

    private final int modeNew;
    private final int modeEdit;
    private int initialState;

    /**
     * Length in minutes. -1 means unset until onStart or loadAppointment fills it. Saving replaces
     * anything below 5 with the time slot size. updateDurationLabel labels only its fixed set of
     * values.
     */
    private int duration;
    /**
     * Mode codes handed to ReminderCalculator for the label and icon. onStart turns a remaining -2
     * into -1. Saving with both modes at -1 skips the battery optimisation and SMS checks.
     */
    int reminderMode;
    int smsReminderMode;
    /**
     * Customer group of the appointment, or -1. setGroup assigns it only when the group record
     * exists, and saving refuses to proceed while it is -1.
     */
    long groupId;
    /**
     * Comma-separated customer ids, for example "4,9". "-1" means not loaded yet and an empty
     * string means no customers. Every add path appends with a comma and never adds an id already
     * present.
     */
    String personIds;
    /**
     * Comma-separated service ids. "?" means not loaded yet. onStart turns it into "" for a new
     * appointment, and saving writes the column only when it is no longer "?".
     */
    String serviceIds;



    {
        // Instance initializer. It runs before onCreate and sets the unset markers that onStart
        // and loadAppointment test: duration -1, groupId -1, personIds "-1" and serviceIds "?".
        host = this;
        modeNew = 1;
        modeEdit = 2;
        initialState = modeNew;
        duration = -1;
        reminderMode = -2;      // -2=not selected yet
        smsReminderMode = -2;
        groupId = -1;
        dateText = "";
        personIds = "-1";
        serviceIds = "?";
        handler = new Handler();
    }

    /**
     * Ensures a draft row with _id 0 exists in the reservation table. A new appointment's timer
     * runs on it until saveAppointment copies its timer fields into the inserted row.
     */
    private void createDraftAppointment(){

        rtcId = 0;
        boolean isRtcCacheEmpty=true;
        // Row 0 counts as present only when it comes back non-null with at least one value; a null
        // or empty result leads to a fresh insert.
        ContentValues rtc0 = ReservationDb.getValuesById(0 , this, dbHelper );
        if(rtc0!=null)
            if(rtc0.size()>0)
                isRtcCacheEmpty=false;

        // When the draft is missing, a row with only _id 0 is inserted and rtcId becomes the id
        // returned by the insert. When row 0 already has values, rtcId stays 0 and that row is
        // reused.
        if(isRtcCacheEmpty){
            if(rtc0 == null)
                rtc0 = new ContentValues();
            else
                rtc0.clear();
            rtc0.put("_id", 0 );
            rtcId = ReservationDb.insert(rtc0, this,dbHelper);
        }
    }

    /**
     * Builds the name array and suggestion adapter from customerNames and attaches the item click
     * listener. An empty map returns early, leaving any earlier adapter and listeners in place.
     * onStart and the sub-activity results call this again after every reload.
     */
    private void setupCustomerFilter(){
        if(customerNames.isEmpty())
            return;
        else{
            customerNameArray = new String[customerNames.size()];
            int i=0;
            for (String nxt : customerNames.values()) {
                customerNameArray[i] = nxt.trim();
                i++;
            }
            customerFilter  =
                    (AutoCompleteTextView) findViewById(R.id.cu_filter_edit);
            suggestionAdapter = new SuggestionAdapter(this, android.R.layout.simple_dropdown_item_1line, customerNameArray, customerNames);
            customerFilter.setAdapter(suggestionAdapter);
            customerFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick (AdapterView < ? > parent, View arg1, int position,long id){
                    // The loop does not stop at the first match, so when several customers share
                    // the chosen trimmed name, each of their ids is appended.
                    for(Map.Entry<Long,String> nxt : customerNames.entrySet()){
                        if(suggestionAdapter.getItem(position).equals(nxt.getValue().trim())){
                            selectedCustomerId=nxt.getKey();
                            ArrayList<Long> idArray = ReservationDb.parseIds(personIds);
                            // An id already in the list is not added twice. If personIds still
                            // holds the "-1" marker, the id is appended after it, giving for
                            // example "-1,7".
                            if (!idArray.contains(selectedCustomerId)) {
                                if (personIds.length() == 0)
                                    personIds = "" + selectedCustomerId;
                                else
                                    personIds += "," + selectedCustomerId;
                            }
                            // The reset runs in a later main-loop message instead of inside the
                            // click callback. setText("") fires the watcher, which shows the
                            // customer-list icon for empty text, and renderPersons then redraws
                            // the rows from the new id list.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    selectedCustomerId = -1;
                                    customerFilter.setText("");
                                    renderPersons(personIds);
                                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(customerFilter.getWindowToken(), 0);
                                    customerFilter.clearFocus();
                                }
                            });
                        }
                    }
                }
            });

            // The watcher is added once; onStart calls this again on every return.
            if(!filterWatcherAdded) {
            filterWatcherAdded = true;
            customerFilter.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any edit to the text drops the selection, so the add button treats the text
                    // as a new name until afterTextChanged finds an exact match again.
                    selectedCustomerId =-1;
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String filterText = customerFilter.getText().toString();
                    if(filterText==null)
                        return;
                    else
                        filterText = filterText.trim();

                    // Looks for a customer whose trimmed name equals the trimmed text exactly. The
                    // first match in map order wins, so typing "Smith Anna" selects the id stored
                    // with that value.
                    long cid = -1;
                    for(Map.Entry<Long,String> nxt : customerNames.entrySet()){
                        String aux = nxt.getValue().trim();
                        if(filterText.equals(aux)) {
                            cid = nxt.getKey();
                            break;
                        }

                    }


                    // The icon shows the button's next action. With empty text it opens the
                    // customer list. With an unknown name it adds that name as a new customer.
                    // With an exact match it edits that customer.
                    if(cid==-1) {
                        if(filterText.isEmpty())
                            ((ImageView)findViewById(R.id.add_cu_iv)).setImageResource(
                                    ThemeUtils.getThemeResourceId(host, R.attr.ic_customers_form_btn));
                        else
                            ((ImageView)findViewById(R.id.add_cu_iv)).setImageResource(
                                    ThemeUtils.getThemeResourceId(host, R.attr.ic_customer_add_form_btn));
                    }
                    else {
                        ((ImageView)findViewById(R.id.add_cu_iv)).setImageResource(
                                ThemeUtils.getThemeResourceId(host, R.attr.formBtnEditIco));

                        // An exact match also selects the customer and hides the keyboard, so the
                        // add button then opens the user form for that id.
                        selectedCustomerId= cid;
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(customerFilter.getWindowToken(), 0);
                        customerFilter.clearFocus();
                    }
                }
            });
            }
        }
    }

    /**
     * Reads one reservation row by _id and copies its columns into the form. Each column is copied
     * only when the matching field still holds its unset marker or is empty. It ends by recording
     * the first-loaded values in the orig* fields.
     */
    private void loadAppointment(long appId) {
        Cursor c;
        final String[] projection = new String[] {
                getResources().getString(R.string.tc_rsv_year),
                getResources().getString(R.string.tc_rsv_month),
                getResources().getString(R.string.tc_rsv_day),
                getResources().getString(R.string.tc_rsv_hour),
                getResources().getString(R.string.tc_rsv_minute),
                getResources().getString(R.string.tc_rsv_duration),
                getResources().getString(R.string.tc_rsv_title),
                getResources().getString(R.string.tc_rsv_note),
                getResources().getString(R.string.tc_rsv_grp_id),
                getResources().getString(R.string.tc_rsv_state),
                getResources().getString(R.string.tc_rsv_reminder_mode),
                getResources().getString(R.string.tc_rsv_sms_reminder_mode),
                getResources().getString(R.string.tc_rsv_progress_note),
                getResources().getString(R.string.tc_rsv_persons_list),
                getResources().getString(R.string.tc_rsv_emp_id),
                getResources().getString(R.string.tc_rsv_srvcs)
        }
                ;
        // The id is bound as a selection argument rather than joined into the SQL text.
        final String selection = "_id = ?" ;
        final String[] selectionArgs = new String[] {
                "" + appId
        };

        c = dbHelper.getReadableDatabase().query(

                reservationTable,       // String table
                projection,             // String[] columns
                selection,              // String selection
                selectionArgs,          // String[] selectionArgs
                null,                   // group by
                null,                   // having
                null,                   // order by
                null                    // limit
        );


        // When no row matches, the whole block is skipped and the form keeps its current values.
        if(c!=null && c.moveToFirst()) {
            // Date, time and employee are taken from the row only on the first load. Later onStart
            // calls keep what the pickers and selector changed.
            if(origYear==null) {
                year = c.getInt(c.getColumnIndex(
                        getResources().getString(R.string.tc_rsv_year)
                ));
                month = c.getInt(c.getColumnIndex(
                        getResources().getString(R.string.tc_rsv_month)
                ));
                day = c.getInt(c.getColumnIndex(
                        getResources().getString(R.string.tc_rsv_day)
                ));
                hour = c.getInt(c.getColumnIndex(
                        getResources().getString(R.string.tc_rsv_hour)
                ));
                minute = c.getInt(c.getColumnIndex(
                        getResources().getString(R.string.tc_rsv_minute)
                ));
                employeeId = c.getLong(c.getColumnIndex(
                        getResources().getString(R.string.tc_rsv_emp_id)
                ));
            }

                    // Duration is copied only while it is -1, and services only while they are
                    // "?", so choices made in dialogs are kept.
                    if(duration == -1)
                        duration = c.getInt(c.getColumnIndex(
                                getResources().getString(R.string.tc_rsv_duration)
                                ));

                    if(serviceIds.equals("?"))
                        serviceIds = c.getString(c.getColumnIndex(
                                getResources().getString(R.string.tc_rsv_srvcs)
                                ));

                // The mode is copied only while it is -2, but the label and icon are refreshed on
                // every load.
                if(reminderMode==-2)
                    reminderMode = c.getInt(c.getColumnIndex(
                        getResources().getString(R.string.tc_rsv_reminder_mode)
                        ));
                ((TextView)findViewById(R.id.rsv_rmdmins_btn)).setText(ReminderCalculator.getLabel(host, reminderMode));
                updateReminderIcon();

                if(smsReminderMode==-2)
                    smsReminderMode = c.getInt(c.getColumnIndex(
                            getResources().getString(R.string.tc_rsv_sms_reminder_mode)
                    ));
                ((TextView)findViewById(R.id.rsv_sms_rmdmins_btn)).setText(ReminderCalculator.getLabel(host, smsReminderMode));
                updateSmsReminderIcon();

                String note = c.getString(c.getColumnIndex(
                        getResources().getString(R.string.tc_rsv_note)
                ));
                // Title and note are filled only when their fields are blank after trimming. Typed
                // text is kept, but a field the user has emptied is refilled from the row on the
                // next onStart.
                if(titleField.getText().toString().trim().length()==0)
                    titleField.setText(c.getString(c.getColumnIndex(
                            getResources().getString(R.string.tc_rsv_title)
                    )));
                if(noteField.getText().toString().trim().length()==0)
                    noteField.setText(note);

                Calendar   cal = Calendar.getInstance();

                // Builds the header time from the year to minute fields, which already hold either
                // the row's values or the user's newer choices.
                cal.set(year, month, day, hour, minute, 0);

                // For a row in the cache state, the date and time buttons turn gray and the header
                // turns yellow and is wrapped in "** ... **". updateDateTimeLabels keeps that
                // wrapping as long as isEdited stays false.
                if ( c.getInt(c.getColumnIndex(
                        getApplicationContext().getResources().getString(R.string.tc_rsv_state )))
                        == getApplicationContext().getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE)
                ) {
                    ((Button)findViewById(R.id.date_btn)).setTextColor(
                            ThemeUtils.getThemeColor(host, R.attr.textGrayColor));
                    ((Button)findViewById(R.id.time_btn)).setTextColor(
                            ThemeUtils.getThemeColor(host, R.attr.textGrayColor));
                    ((TextView)findViewById(R.id.hdr_label)).setTextColor(
                            ThemeUtils.getThemeColor(host, R.attr.textYellowColor));
                    ((TextView) findViewById(R.id.hdr_label)).
                            setText("** "
                                    + DateFormatter.formatWeekdayShort(getApplicationContext(), cal) +

                                    " - " + DateFormatter.formatDayMonthYear(getApplicationContext(), cal) +
                                    " - " + DateFormatter.formatTimeOfDay(getApplicationContext(), cal) + " **");

                    inCache = true;
                }
                else {
                    ((Button) findViewById(R.id.date_btn)).setTextColor(
                            ThemeUtils.getThemeColor(host,R.attr.textWhiteColor));
                    ((Button) findViewById(R.id.time_btn)).setTextColor(
                            ThemeUtils.getThemeColor(host,R.attr.textWhiteColor));
                    ((TextView)findViewById(R.id.hdr_label)).setTextColor(
                                ThemeUtils.getThemeColor(host,R.attr.textWhiteColor));
                    ((TextView) findViewById(R.id.hdr_label)).
                            setText(
                                    DateFormatter.formatWeekdayShort(getApplicationContext(), cal) +

                                    " - " + DateFormatter.formatDayMonthYear(getApplicationContext(), cal) +
                                    " - " + DateFormatter.formatTimeOfDay(getApplicationContext(), cal));
                }

                // The stored person list is taken only while personIds still holds its "-1"
                // marker, then drawn.
                if (personIds.equals("-1") )
                    personIds =
                        c.getString(c.getColumnIndex(
                                host.getString(R.string.tc_rsv_persons_list)
                ));

                renderPersons(personIds);

                // The stored group is applied only while groupId is -1. If setGroup finds no
                // record, groupId stays -1 and the next load tries again.
                if(groupId==-1)
                    setGroup( c.getLong(c.getColumnIndex(
                        host.getString(R.string.tc_rsv_grp_id)
                )));

                String progressText = ((EditText)findViewById(R.id.progress_edit)).getText().toString().trim();
                if(progressText.length()==0) {      // update the field only if its text is empty

                    String progressNote =
                            c.getString(c.getColumnIndex(
                                    getResources().getString(R.string.tc_rsv_progress_note)
                            ));
                    ((EditText) findViewById(R.id.progress_edit)).setText(progressNote);
                }

        }
        // getCount() greater than zero means moveToFirst above succeeded, so the cursor is on the
        // row. This branch matters only when the stored list itself reads "-1".
        if (personIds.equals("-1") && c!=null && c.getCount()>0)
            personIds =
                    c.getString(c.getColumnIndex(
                            host.getString(R.string.tc_rsv_persons_list)
                    ));
        renderPersons(personIds);
        if(c!=null)
            c.close();

        // Each snapshot value is written once and never replaced afterwards. saveAppointment
        // compares the current values against these.
        if(origYear==null)
            origYear = new Integer(year);
        if(origMonth==null)
            origMonth = new Integer(month);
        if(origDay==null)
            origDay = new Integer(day  );
        if(origHour==null)
            origHour = new Integer(hour);
        if(origMinute==null)
            origMinute = new Integer(minute);
        if(origDuration==null)
            origDuration = new Integer(duration);
        if(origGroupId==null)
            origGroupId = new Long(groupId);
        if(origInCache==null)
            origInCache = new Boolean(inCache);
        if(origEmployeeId==null)
            origEmployeeId = new Long(employeeId);
    }

    /**
     * Reloads every user row into customerNames, keyed by _id with the value "surname name", and
     * then rebuilds the filter. It returns true on every path.
     */
    private boolean loadCustomerNames(){
        TimestampedMap<Long,String> tmpCustNameMap = new TimestampedMap<>();
        Cursor c;
        String table = getApplicationContext().getResources().getString(R.string.db_tbl_user);
        String[] columns = new String[] {
                "_id",
                getApplicationContext().getResources().getString(R.string.tc_user_name),
                getApplicationContext().getResources().getString(R.string.tc_user_surname)

        };

        c = dbHelper.getReadableDatabase().query(
                table,columns, null, null, null, null, null,null

        );
        // The static map is cleared before the rows are read, so customers deleted elsewhere
        // disappear. The timestamp is set to -1 on each reload.
        customerNames.clear();
        customerNames.setTimestamp(-1L);

        if(c!=null) {
            if(c.moveToFirst()){
                Long nextPersonId = 0L;
                do{


                    customerNames.put(
                    c.getLong(c.getColumnIndex("_id")),
                            c.getString(c.getColumnIndex(
                                    getApplicationContext().getResources().getString(R.string.tc_user_surname)
                            )) + " " +
                            c.getString(c.getColumnIndex(
                                    getApplicationContext().getResources().getString(R.string.tc_user_name)
                            ))        );

                } while(c.moveToNext());
            }
        }
        if(c!=null)
            c.close();

        setupCustomerFilter();
        return true;
    }



    /**
     * Redraws the service list from serviceIds using the lines built by ServiceLineBuilder. Each
     * ordinary line becomes a name row followed by a description row, and the line carrying the
     * marker name becomes the sum row.
     */
    private void renderServices(){
        ServiceLineBuilder builder = new ServiceLineBuilder();
        ((LinearLayout)findViewById(R.id.rsv_srvcs_ll)).removeAllViews();

        ArrayList<ServiceLine> servicesLines = builder.buildServiceLines(host, dbHelper, serviceIds);


        for(ServiceLine nxtServ : servicesLines){

            // A line whose name equals this marker string is drawn as the total, with the sum
            // label and the line's description. Every other line is drawn as an item.
            if(!nxtServ.getName().equals("S00R00U00N")) {

                nxtServ.getPrice();
                final TextView subServiceName = new TextView(host);


                ThemeUtils.setTextViewAppearance(host, subServiceName, R.style.dataForm_labelStyle);
                subServiceName.setTextColor(    ThemeUtils.getThemeColor(host,R.attr.textWhiteColor));
                subServiceName.setSingleLine();
                // The name is indented by two padding units and its description by four, so the
                // description sits indented under its name.
                subServiceName.setPadding(
                        host.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)*2,
                        host.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)/2,
                        host.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
                        host.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)/2);
                subServiceName.setText(nxtServ.getName());
                final TextView subServiceCost = new TextView(host);

                ThemeUtils.setTextViewAppearance(host, subServiceCost, R.style.dataForm_labelStyle);
                subServiceCost.setTextColor(    ThemeUtils.getThemeColor(host,R.attr.textWhiteColor));
                subServiceCost.setPadding(
                        host.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)*4,
                        host.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)/2,
                        host.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
                        host.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)/2);
                subServiceCost.setText(nxtServ.getDescription());

                ((LinearLayout)findViewById(R.id.rsv_srvcs_ll)).addView(subServiceName);
                ((LinearLayout)findViewById(R.id.rsv_srvcs_ll)).addView(subServiceCost);

            }
            else{
                // The total row uses a different theme color and a single line, and its text is
                // the sum label followed by the line's description.
                final TextView totalLabel = new TextView(host);

                ThemeUtils.setTextViewAppearance(host, totalLabel, R.style.dataForm_labelStyle);
                totalLabel.setTextColor(    ThemeUtils.getThemeColor(host,R.attr.textColor_r2));
                totalLabel.setSingleLine();
                totalLabel.setPadding(
                        host.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)*2,
                        host.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)/2,
                        host.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
                        host.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)/2);
                totalLabel.setText(getString(R.string.text_SumC) + "  " + nxtServ.getDescription());
                ((LinearLayout)findViewById(R.id.rsv_srvcs_ll)).addView(totalLabel);
            }
        }
    }


    /**
     * Writes the date and time buttons and the header from the year to minute fields, with seconds
     * zeroed. The date button uses the default locale's "%te %tb %tY" pattern: day of month
     * without padding, abbreviated month and four-digit year.
     */
    private void updateDateTimeLabels() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        ((Button) findViewById(R.id.date_btn))
                .setText(
                        String.format(Locale.getDefault(),"%te %tb %tY",calendar, calendar, calendar)
                );

        ((Button)findViewById(R.id.time_btn)).setText(
                DateFormatter.formatClock(
                        host,
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE)
                )
        );

        // Once the date or time has been edited, the gray and yellow cache-state colors set by
        // loadAppointment are replaced with white.
        if(isEdited) {
            ((Button) findViewById(R.id.date_btn)).setTextColor(
                    ThemeUtils.getThemeColor(host,R.attr.textWhiteColor));
            ((Button) findViewById(R.id.time_btn)).setTextColor(
                    ThemeUtils.getThemeColor(host,R.attr.textWhiteColor));
            ((TextView)findViewById(R.id.hdr_label)).setTextColor(
                    ThemeUtils.getThemeColor(host,R.attr.textWhiteColor));
        }
        // dateText is always the plain form without the "**" markers, since it is substituted into
        // SMS and email templates.
        dateText = DateFormatter.formatWeekdayShort(getApplicationContext(), calendar) +
                " - " + DateFormatter.formatDayMonthYear(getApplicationContext(), calendar) +
                " - " + DateFormatter.formatTimeOfDay(getApplicationContext(), calendar);
        // The "** ... **" wrapping survives only while nothing is edited and the header already
        // carries it, which happens only for a row in the cache state.
        if(!isEdited && ((TextView) findViewById(R.id.hdr_label)).getText().toString().contains("**"))
            ((TextView) findViewById(R.id.hdr_label)).setText("** "
                    + DateFormatter.formatWeekdayShort(getApplicationContext(), calendar) +

                    " - " + DateFormatter.formatDayMonthYear(getApplicationContext(), calendar) +
                    " - " + DateFormatter.formatTimeOfDay(getApplicationContext(), calendar) + " **");
        else
            ((TextView) findViewById(R.id.hdr_label)).setText(
                    DateFormatter.formatWeekdayShort(getApplicationContext(), calendar) +
                            " - " + DateFormatter.formatDayMonthYear(getApplicationContext(), calendar) +
                            " - " + DateFormatter.formatTimeOfDay(getApplicationContext(), calendar));


    }

    /**
     * Maps the minute count to a label string and a clock icon. Only the listed values from 5 to
     * 720 have an entry. Any other value, such as -1 or 20, leaves the button text and icon
     * unchanged.
     */
    private void updateDurationLabel(){
        int durLabel = -1;
        int durBg    = -1;
        int durIco   = -1;

        switch (duration) {
            case 5:
                durLabel = R.string.text_rsvDur_5min;
                durBg    = R.attr.dialog_item_btn_a_bg;
                durIco   = R.attr.ic_clock2_5m_drawable;
                break;
            case 10:
                durLabel = R.string.text_rsvDur_10min;
                durBg    = R.attr.dialog_item_btn_a_bg;
                durIco   = R.attr.ic_clock2_10m_drawable;
                break;
            case 15:
                durLabel = R.string.text_rsvDur_15min;
                durBg    = R.attr.dialog_item_btn_a_bg;
                durIco   = R.attr.ic_clock2_15m_drawable;
                break;
            case 30:
                durLabel = R.string.text_rsvDur_30min;
                durBg    = R.attr.dialog_item_btn_a_bg;
                durIco   = R.attr.ic_clock2_30m_drawable;
                break;
            case 45:
                durLabel = R.string.text_rsvDur_45min;
                durBg    = R.attr.dialog_item_btn_a_bg;
                durIco   = R.attr.ic_clock2_45m_drawable;
                break;
            case 60:
                durLabel = R.string.text_rsvDur_1h;
                durBg    = R.attr.dialog_item_btn_b_bg;
                durIco   = R.attr.ic_clock2_1h_drawable;
                break;
            case 90:
                durLabel = R.string.text_rsvDur_1h5;
                durBg    = R.attr.dialog_item_btn_b_bg;
                durIco   = R.attr.ic_clock2_1h5_drawable;
                break;
            case 120:
                durLabel = R.string.text_rsvDur_2h;
                durBg    = R.attr.dialog_item_btn_b_bg;
                durIco   = R.attr.ic_clock2_2h_drawable;
                break;
            case 150:
                durLabel = R.string.text_rsvDur_2h5;
                durBg    = R.attr.dialog_item_btn_b_bg;
                durIco   = R.attr.ic_clock2_2h5_drawable;
                break;
            case 180:
                durLabel = R.string.text_rsvDur_3h;
                durBg    = R.attr.dialog_item_btn_b_bg;
                durIco   = R.attr.ic_clock2_3h_drawable;
                break;
            case 210:
                durLabel = R.string.text_rsvDur_3h5;
                durBg    = R.attr.dialog_item_btn_b_bg;
                durIco   = R.attr.ic_clock2_3h5_drawable;
                break;
            case 240:
                durLabel = R.string.text_rsvDur_4h;
                durBg    = R.attr.dialog_item_btn_b_bg;
                durIco   = R.attr.ic_clock2_4h_drawable;
                break;
            case 270:
                durLabel = R.string.text_rsvDur_4h5;
                durBg    = R.attr.dialog_item_btn_b_bg;
                durIco   = R.attr.ic_clock2_4h5_drawable;
                break;
            case 300:
                durLabel = R.string.text_rsvDur_5h;
                durBg    = R.attr.dialog_item_btn_b_bg;
                durIco   = R.attr.ic_clock2_5h_drawable;
                break;
            case 360:
                durLabel = R.string.text_rsvDur_6h;
                durBg    = R.attr.dialog_item_btn_b_bg;
                durIco   = R.attr.ic_clock2_6h_drawable;
                break;
            case 420:
                durLabel = R.string.text_rsvDur_7h;
                durBg    = R.attr.dialog_item_btn_b_bg;
                durIco   = R.attr.ic_clock2_7h_drawable;
                break;
            case 480:
                durLabel = R.string.text_rsvDur_8h;
                durBg    = R.attr.dialog_item_btn_b_bg;
                durIco   = R.attr.ic_clock2_8h_drawable;
                break;
            case 600:
                durLabel = R.string.text_rsvDur_10h;
                durBg    = R.attr.dialog_item_btn_b_bg;
                durIco   = R.attr.ic_clock2_10h_drawable;
                break;
            case 720:
                durLabel = R.string.text_rsvDur_12h;
                durBg    = R.attr.dialog_item_btn_b_bg;
                durIco   = R.attr.ic_clock2_12h_drawable;
                break;
        }
        // Icons are theme attributes, so they are resolved to a drawable id for the current theme
        // before use.
        int icon = -1;
        if(durIco!=-1)
            icon= ThemeUtils.getThemeResourceId(host,durIco);
        if(durBg!=-1)
            ThemeUtils.getThemeResourceId(host,durBg);

        // With no label found, the method returns before touching the button, so a previous label
        // remains.
        if(durLabel==-1)
            return;
        ((TextView) host.findViewById(R.id.rsv_duration_btn)).setText(host.getString(durLabel));
        if(icon!=-1)
            ((ImageView)findViewById(R.id.rsv_duration_btn_ico)).setImageResource(icon);
    }


    /**
     * Shows the chosen employee's name and re-checks availability. While the check reports a
     * conflict, the OK button is unclickable and drawn at 70% opacity.
     */
    private void updateEmployeeLabel(){
        if(employeeId==-1){
            ((TextView)findViewById(R.id.employee_btn)).setText("-");
            return;
        }
        ContentValues emp0rec = EmployeeTable.loadEmployee(employeeId, host, dbHelper);
        // If the employee record is missing or empty, the method returns without changing the
        // label or the OK button.
        if(emp0rec==null || emp0rec.size()==0 ){
            return;
        }

        ((TextView)findViewById(R.id.employee_btn)).setText(EmployeeTable.getDisplayName(employeeId, host, dbHelper));

        // The check uses the current date, time, duration and group, together with this
        // appointment's id. The OK button state follows its result each time any of these values
        // changes.
        if(AvailabilityDao.hasConflict(host, dbHelper, employeeId, year, month, day, hour, minute, duration, groupId, appointmentId, settings)){
            ((ImageButton)findViewById(R.id.ok_btn)).setClickable(false);
            ((ImageButton)findViewById(R.id.ok_btn)).setAlpha(0.7f);
        }
        else{
            ((ImageButton)findViewById(R.id.ok_btn)).setClickable(true);
            ((ImageButton)findViewById(R.id.ok_btn)).setAlpha(1f);
        }
    }

    private void updateReminderIcon(){
        ((ImageView) findViewById(R.id.rsv_rmdmins_btn_ico)).setImageResource(ReminderCalculator.getIcon(host,reminderMode));
    }

    private void updateSmsReminderIcon(){
        ((ImageView) findViewById(R.id.rsv_sms_rmdmins_btn_ico)).setImageResource(ReminderCalculator.getIcon(host,smsReminderMode));
    }

    /**
     * Receives the duration option picked in the dialog as a button id in arg1 and converts it to
     * minutes, for example btn_rsvDur_1h5 to 90.
     */
    Handler.Callback durationCallback =
            new Handler.Callback(){
                @Override
                public boolean handleMessage(Message m){

                    switch(m.arg1){

                        case R.id.btn_rsvDur_5min:
                            duration =5;
                            break;
                        case R.id.btn_rsvDur_10min:
                            duration =10;
                            break;
                        case R.id.btn_rsvDur_15min:
                            duration =15;
                            break;
                        case R.id.btn_rsvDur_30min:
                            duration = 30;
                            break;
                        case R.id.btn_rsvDur_45min:
                            duration =45;
                            break;
                        case R.id.btn_rsvDur_1h:
                            duration = 60;
                            break;
                        case R.id.btn_rsvDur_1h5:
                            duration =90;
                            break;
                        case R.id.btn_rsvDur_2h:
                            duration = 120;
                            break;
                        case R.id.btn_rsvDur_2h5:
                            duration =150;
                            break;
                        case R.id.btn_rsvDur_3h:
                            duration = 180;
                            break;
                        case R.id.btn_rsvDur_3h5:
                            duration =210;
                            break;
                        case R.id.btn_rsvDur_4h:
                            duration = 240;
                            break;
                        case R.id.btn_rsvDur_4h5:
                            duration =270;
                            break;
                        case R.id.btn_rsvDur_5h:
                            duration = 300;
                            break;
                        case R.id.btn_rsvDur_6h:
                            duration = 360;
                            break;
                        case R.id.btn_rsvDur_7h:
                            duration = 420;
                            break;
                        case R.id.btn_rsvDur_8h:
                            duration = 480;
                            break;
                        case R.id.btn_rsvDur_10h:
                            duration = 600;
                            break;
                        case R.id.btn_rsvDur_12h:
                            duration = 720;
                            break;
                        // An id outside the list returns early, so duration, label and the OK
                        // button stay as they were.
                        default:
                            return true;
                    }
                    updateDurationLabel();

                    // A new length can create or remove an overlap, so availability is checked
                    // again with the new duration.
                    if(AvailabilityDao.hasConflict(host, dbHelper, employeeId, year, month, day, hour, minute, duration, groupId, appointmentId, settings)){
                        ((ImageButton)findViewById(R.id.ok_btn)).setClickable(false);
                        ((ImageButton)findViewById(R.id.ok_btn)).setAlpha(0.7f);
                    }
                    else{
                        ((ImageButton)findViewById(R.id.ok_btn)).setClickable(true);
                        ((ImageButton)findViewById(R.id.ok_btn)).setAlpha(1f);
                    }
                    return true;
                }
            };


    /**
     * Receives the picked group id as a Long in m.obj and applies it through setGroup, which also
     * updates the button.
     */
    Handler.Callback groupCallback =
            new Handler.Callback(){
                @Override
                public boolean handleMessage(Message m){
                    long id = (Long)m.obj;
                    setGroup(id);
                    return true;
                }
            };

    /**
     * Handles the buttons of a person's popup. arg1 carries the button or row id and obj the
     * person id. The contact row is loaded first, and a null row returns false with no action.
     */
    Handler.Callback personCallback =
            new Handler.Callback(){
                @Override
                public boolean handleMessage(Message m){
                    final long personId = (Long)m.obj;
                    final ContentValues contactEntry = ContactDao.getUserValues(personId,  host, dbHelper);
                    if(contactEntry==null)
                        return false;

                    final String telNo = contactEntry.getAsString( host.getString(R.string.tc_user_tel_no) );
                    switch(m.arg1){
                        case R.id.call_btn:
                        case R.id.call_btn_ll:
                            // Numbers shorter than four characters after trimming are ignored. For
                            // example "123" neither dials nor sends an SMS.
                            if(telNo.trim().length()<4)
                                return true;
                            LicenseChecker.dial(host, telNo);
                            return true;

                        case R.id.delete_btn:
                        case R.id.delete_btn_ll:
                            // Runs only when the confirmation answers with ok_btn. Every branch
                            // returns false.
                            Handler.Callback deletionCallback = new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message m) {
                                    switch (m.arg1) {
                                        case R.id.ok_btn:
                                            ArrayList<Long> personIdsArray = ReservationDb.parseIds(personIds);
                                            // personId boxes to Long here, so remove(Object) drops
                                            // the first equal id rather than an index. The list is
                                            // then rejoined, for example "4,9,12" minus 9 gives
                                            // "4,12".
                                            personIdsArray.remove(personId);
                                            personIds = "";
                                            for (long nxt = 0; nxt < personIdsArray.size(); nxt++){
                                                if (personIds.length() == 0)
                                                    personIds = "" + personIdsArray.get((int) nxt);
                                                else
                                                    personIds += "," + personIdsArray.get((int) nxt);
                                            }

                                            // The redraw is posted to the handler, so it runs in a
                                            // later message after the confirmation callback has
                                            // returned.
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    selectedCustomerId = -1;
                                                    customerFilter.setText("");
                                                    renderPersons(personIds);
                                                }
                                            });
                                            return false;
                                        default:
                                            return false;
                                    }
                                }
                            };

                            ConfirmDialog.showConfirmDialog(findViewById(R.id.delete_btn),  "?", "",
                                    deletionCallback, false);
                            return true;

                        case R.id.edit_btn_ll:
                        case R.id.edit_btn:
                            // Opens the user form for this person. The result returns under
                            // ADD_USER_ACTIVITY_ID and re-adds the person to the list.
                            Intent i = new Intent(
                                    getApplicationContext(),
                                    CreateUserActivity.class
                            );
                            i.putExtra("user_db_id", personId );
                            startActivityForResult(i, host.getApplicationContext().getResources().getInteger(R.integer.ADD_USER_ACTIVITY_ID));
                            return true;

                        case R.id.email_btn_ll:
                        case R.id.email_btn:
                        case R.id.sms_btn:
                        case R.id.sms_btn_ll:
                            // Fills the configured message template. The date placeholder gets
                            // dateText, the duration placeholder the formatted length, and the two
                            // name placeholders the person's name in forms 0 and 1. The employee
                            // placeholder gets the employee name in form 2 and the signature
                            // placeholder the configured signature.
                            final String msg = configHelper.getConfigValue(host.getString(R.string.appCfg_msgExtTemplate))
                                    .replace(
                                            getApplicationContext().getString(R.string.smsPattern_date),
                                            dateText
                                    )
                                    .replace(
                                            host.getString(R.string.smsPattern_duration),
                                            DateFormatter.formatDurationText(host, duration)
                                    )
                                    .replace(
                                            host.getString(R.string.smsPattern_fname),
                                            ContactDao.formatUserName(host, dbHelper, personId, 0)
                                    )
                                    .replace(
                                            host.getString(R.string.smsPattern_name),
                                            ContactDao.formatUserName(host, dbHelper, personId, 1)
                                    )
                                    .replace(
                                            getApplicationContext().getString(R.string.smsPattern_employee),
                                            EmployeeTable.getFormattedName(getApplicationContext(), dbHelper, employeeId, 2)
                                    )
                                    .replace(
                                            host.getString(R.string.smsPattern_signature),
                                            configHelper.getConfigValue(host.getString(R.string.app_cfg_param_sms_sign))
                                             );
                            // SMS needs a number of at least four characters and returns after
                            // handing the text to LicenseChecker.sendSms.
                            if(m.arg1 == R.id.sms_btn || m.arg1 == R.id.sms_btn_ll) {
                                if(telNo.trim().length()<4)
                                    return true;
                                LicenseChecker.sendSms(host, telNo, msg );
                                return true;
                            }
                            // Email needs an address of at least four characters. The text goes to
                            // any app that handles ACTION_SEND with type message/rfc822, picked
                            // through a chooser.
                            if(m.arg1 == R.id.email_btn || m.arg1 == R.id.email_btn_ll) {

                                final String email = contactEntry.getAsString( host.getString(R.string.tc_user_email) );



                                if(email.trim().length()<4)
                                    return true;
                                // Email sending via external app
                                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[]{ email });

                                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT," ... ?");

                                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT             ,msg);
                                emailIntent.setType("message/rfc822");
                                startActivity(Intent.createChooser(emailIntent,getResources().getString(R.string.text_email)));
                            }
                            return true;

                        // Opens ActTimeLine for this person, passing the id as a Long in "pi",
                        // with request code 19492.
                        case R.id.timeline_btn:
                            Intent timeline = new Intent(host, ActTimeLine.class);
                            timeline.putExtra("pi", new Long(personId));
                            startActivityForResult(timeline, 19492);
                            return true;

                        case R.id.whatsapp_btn:
                        case R.id.whatsapp_ll:
                            // The greeting is the surname, with the first name added after a space
                            // only when the surname part is not empty.
                            String waSal = "";
                            waSal += contactEntry.getAsString(getString(R.string.tc_user_surname));
                            if(!waSal.isEmpty())
                                waSal +=  " " + contactEntry.getAsString(getString(R.string.tc_user_name));
                            WhatsAppHelper.showWhatsAppDialog(host, telNo,waSal);
                            return true;

                        default:
                            return true;
                    }

                }
            };


    /**
     * Rebuilds the person rows. Rows follow the order of ContactDao.getUserList, not the
     * order in the id string. A person whose group record is missing, or whose const id is -1, is
     * left out.
     */
    private void renderPersons(String personIds_){

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin =  0;
        lp.bottomMargin = 0;
        ((LinearLayout)findViewById(R.id.rsv_persons_ll)).removeAllViews();
        // The full contact list is read on every call. If it is null, the method returns after
        // clearing the rows, so no person is shown.
        ArrayList<EmployeeRecord> peopleSortedList = ContactDao.getUserList(host, dbHelper);
        ArrayList<Long> idArray= ReservationDb.parseIds(personIds_);
        if (peopleSortedList == null)
            return;
        for(final EmployeeRecord nxtPerson : peopleSortedList){
            // Only people whose id is in the parsed list get a row. The -1 marker and unknown ids
            // simply match nobody.
            if(!idArray.contains(nxtPerson.getId()))
                continue;

            // Row
            LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The row is inset four label-padding units on the left and two on the right.
            lpp.leftMargin = 4 * host.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV);
            lpp.rightMargin = 2 * host.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV);
            final LinearLayout ll = new LinearLayout(host);
            ll.setPadding(getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding),
                    getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
                    getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding),
                    getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin));
            ll.setLayoutParams(lpp);
            ll.setOrientation(LinearLayout.HORIZONTAL);

            ll.setBackgroundResource(R.drawable.list_text_row_sel);

            ll.setClickable(true);
            final View colorBox = new View(host);
            // Looks up the person's customer group to choose the color box. A missing group record
            // leaves grpType at -1, and that person is skipped.
            ContentValues serPerGrpNxtRec = CustomerGroupDao.loadGroup(
                    nxtPerson.getValues().getAsLong(
                            host.getString(R.string.tc_user_group_id)
                    ), host,dbHelper

            );
            int grpType = -1;
            if(serPerGrpNxtRec !=null )
                grpType = serPerGrpNxtRec.getAsInteger(host.getString(R.string.tc_cugrp_const_id));
            if(grpType==-1)
                continue;
            colorBox.setBackgroundResource(CustomerGroupDao.getServantIcon(host, grpType));
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.grpColorBox_w),
                    getResources().getDimensionPixelSize(R.dimen.grpColorBox_h)
            );
            // The color box is pushed down by 0.52 of the label padding, which lines it up with
            // the padded name text.
            lp2.topMargin    = (int)(0.52f * (float)host.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV));
            lp2.bottomMargin = 0;
            colorBox.setLayoutParams(lp2);
            final PersonNameView txtView = new PersonNameView(host, nxtPerson.getId());
            txtView.setSingleLine();
            txtView.setText("  " + nxtPerson.getValues().getAsString(host.getString(R.string.tc_user_surname))
                     + " " + nxtPerson.getValues().getAsString(host.getString(R.string.tc_user_name)));
            ThemeUtils.setTextViewAppearance(host, txtView, R.style.dataForm_labelStyle);
            txtView.setTextColor(    ThemeUtils.getThemeColor(host,R.attr.textWhiteColor));
            txtView.setPadding (
                    0,
                    host.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV),
                    0,
                    host.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV)
            );

            ll.setOnClickListener(
                    new View.OnClickListener(){
                        @Override
                        public void onClick(View v){
                            // Stores the tapped row so onRequestPermissionsResult can tap it again
                            // once a requested permission is granted.
                            pendingPersonLayout = (LinearLayout)v;
                            String s = settings.getAsString(host.getString(R.string.app_cfg_param_useGsm));
                            // GSM actions are offered unless the useGsm setting is exactly "N"
                            // after trimming.
                            boolean gsmX = ! s.trim().equals("N");
                            ItemPopupHelper.showItemPopup(
                                    host, dbHelper,
                                    nxtPerson.getValues()
                                            .getAsString(host.getString(R.string.tc_user_surname))
                                            + " "
                                            + nxtPerson.getValues()
                                            .getAsString(host.getString(R.string.tc_user_name))
                                    ,
                                    nxtPerson.getValues()
                                            .getAsString(host.getString(R.string.tc_user_tel_no))
                                    , nxtPerson.getId(),
                                            gsmX,
                                    personCallback,
                                    txtView
                                            );
                        }
                    }
            );


            ll.addView (colorBox);
            ll.addView(txtView);
            ((LinearLayout)findViewById(R.id.rsv_persons_ll)).addView(ll, lpp);
        }

        ArrayList<Long> listOfPersonIds= ReservationDb.parseIds(personIds_);


        for(int i = 0;i<listOfPersonIds.size();i++)
            if(listOfPersonIds.get(i)== -1)
                listOfPersonIds.remove(i);
    }


    /**
     * Zeroes the timer start and duration on the draft row so the next new appointment starts with
     * a stopped timer. It does nothing when editing an existing appointment.
     */
    private void discardDraft(){
        if(appointmentId>=0L)
            return;
        ContentValues rtc0Entry = new ContentValues();
        rtc0Entry.put(getString(R.string.tc_rsv_rtc_start_ts), 0 );
        rtc0Entry.put(getString(R.string.tc_rsv_rtc_duration_ms), 0 );
        ReservationDb.updateById(rtcId, rtc0Entry, host, dbHelper);
    }

    /**
     * Handles both OK and cancel. For OK it runs a chain of checks, and each stop hides the
     * progress overlay and returns before anything is written. Passing all checks writes the row,
     * rebuilds reminders and finishes with RESULT_OK. The return value is not read by the
     * listeners in this class.
     */
    public boolean saveAppointment(View v){

        Intent intent = new Intent();

        if (v.getId() == R.id.ok_btn) {
            // With no group chosen, saving stops without a message.
            if(groupId == -1) {
                ((RelativeLayout)findViewById(R.id.running_circle_progress_rl)).setVisibility(View.GONE);
                return false;
            }
            else
            {

                ContentValues cugRec = CustomerGroupDao.loadGroup(groupId, host, dbHelper );
                // A group that is missing or whose available column is 0 cannot take the
                // appointment, so a message is shown instead.
                if( cugRec==null || cugRec.getAsInteger(getString(R.string.tc_cugrp_available))==0 ){
                    ThemeUtils.showMessageDialog(host, getString(R.string.text_SelectedGroupIsDisabled));
                    ((RelativeLayout)findViewById(R.id.running_circle_progress_rl)).setVisibility(View.GONE);
                    findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
                    return true;
                }
            }

            // Any reminder, normal or SMS, needs battery optimisation turned off. Otherwise a hint
            // is shown whose callback asks for that setting, and the save stops until OK is tapped
            // again.
            if(reminderMode!=-1 || smsReminderMode!=-1) {

                final WakeLockHelper wl = new WakeLockHelper();
                if (!wl.isBatteryOptimizationOff((Activity) host)) {
                    ThemeUtils.showHintDialog((Activity) host,
                            host.getString(R.string.text_batteryOptimiserOFFrequired),
                            null, new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    wl.requestBatteryOptimizationOff((Activity) host);
                                    return false;
                                }
                            });
                    try {
                        findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
                    } catch (Exception ne){}
                    return false;
                }
            }

            // With no employee chosen, the employee selector opens and the save stops. The user
            // picks someone and taps OK again.
            if(employeeId==-1){
                ((RelativeLayout)findViewById(R.id.running_circle_progress_rl)).setVisibility(View.GONE);
                GroupSelectDialog.showGroupSelectDialog(host, dbHelper, host.findViewById(R.id.employee_btn),
                        host.getString(R.string.text_Employees), false, new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message m) {
                                if (m.obj == null) return false;
                                employeeId = (long) m.obj;
                                updateEmployeeLabel();

                                return true;
                            }
                        });
                return false;
            }

            // SMS reminders need the SMS service installed and its permissions granted. Otherwise
            // the user is sent to install it or to its permission screen, and the save stops.
            if(LicenseChecker.hasSmsCapability(host) && smsReminderMode != -1) {
                SmsReminderSender smsReminderSender = new SmsReminderSender();
                if (!SmsReminderSender.isSmsServiceAvailable(host)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            SmsReminderSender.showSmsLibRequired(host);
                        }
                    });
                    ((RelativeLayout)findViewById(R.id.running_circle_progress_rl)).setVisibility(View.GONE);
                    return true;
                }
                if (!SmsReminderSender.hasSmsPermissions(host)) {
                    // Launches the SMS package's ItemsListAct in a new task. It passes "po" as
                    // true and the current theme index in "thi".
                    Intent permissionIntent = new Intent();
                    permissionIntent.setClassName(
                            host.getString(R.string.libsms_pkg),
                            host.getString(R.string.libsms_pkg) + ".ItemsListAct"
                    );
                    permissionIntent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    );
                    permissionIntent.putExtra("po", true);
                    permissionIntent.putExtra("thi",ThemeUtils.getThemeIndex(host));
                    host.startActivity(permissionIntent);
                    ((RelativeLayout)findViewById(R.id.running_circle_progress_rl)).setVisibility(View.GONE);
                    return true;
                }
            }

            // A duration below 5 takes the configured slot size, for example -1 with a slot size
            // of 15 is saved as 15.
            if(duration<5)
                duration = settings.getAsInteger(
                        getApplicationContext().getResources().
                                getString(R.string.app_cfg_param_time_slot_size));

            ContentValues reservationRecord;


            String tableName =
                    getApplicationContext().getResources().getString(R.string.db_tbl_reservation);

            reservationRecord = new ContentValues();

            Calendar   cal = Calendar.getInstance();


            // The caller receives the possibly changed day in y, m and d.
            if(isEdited) {
                intent.putExtra("y", year);
                intent.putExtra("m", month);
                intent.putExtra("d", day);
            }

            reservationRecord.clear();
            reservationRecord.put(
                    getResources().getString(R.string.tc_rsv_emp_id),  employeeId
            );
            reservationRecord.put(
                    getResources().getString(R.string.tc_rsv_year),  year
            );
            reservationRecord.put(
                    getResources().getString(R.string.tc_rsv_month),  month
            );
            reservationRecord.put(
                    getResources().getString(R.string.tc_rsv_day),  day
            );
            reservationRecord.put(
                    getResources().getString(R.string.tc_rsv_hour),  hour
            );
            reservationRecord.put(
                    getResources().getString(R.string.tc_rsv_minute),  minute
            );
            reservationRecord.put(
                    getResources().getString(R.string.tc_rsv_duration),  duration
            );

            reservationRecord.put(
                    getResources().getString(R.string.tc_rsv_title),  titleField.getText().toString().trim()
            );
            reservationRecord.put(
                    getResources().getString(R.string.tc_rsv_note),  noteField.getText().toString().trim()
            );
            reservationRecord.put(
                    getResources().getString(R.string.tc_rsv_grp_id),  groupId
            );
            reservationRecord.put(
                    getResources().getString(R.string.tc_rsv_reminder_mode),  reminderMode
            );
            reservationRecord.put(
                    getResources().getString(R.string.tc_rsv_sms_reminder_mode),  smsReminderMode
            );
            reservationRecord.put(
                    getResources().getString(R.string.tc_rsv_progress_note),  ((EditText)findViewById(R.id.progress_edit)).getText().toString().trim()
            );
            reservationRecord.put(
                    getResources().getString(R.string.tc_rsv_persons_list),  personIds
            );
            // While services still hold the "?" marker, the column is left out, so an update keeps
            // the stored value.
            if(!serviceIds.equals("?"))
                reservationRecord.put(
                        getResources().getString(R.string.tc_rsv_srvcs),  serviceIds
                );

            // An edited date or time always saves the row in the OK state, which also moves a row
            // out of the cache state.
            if(isEdited) {
                reservationRecord.put(
                        getApplicationContext().getResources().getString(R.string.tc_rsv_state),
                        getApplicationContext().getResources().getInteger(R.integer.APPOINTMENT_STATE_OK)
                );
            }
            String msg ;


            // For an existing row, the client SMS is sent with code 2 before the update and code 1
            // after it. This happens only when the date or time was edited and the row is not in
            // the cache state. The employee SMS follows the same order when the employee differs
            // from the first-loaded one.
            if (appointmentId != -1){
                if(isEdited && !inCache)
                    ReservationSmsSender.sendClientSms(appointmentId, 2, this, dbHelper);
                if(origEmployeeId.longValue() != employeeId && !inCache)
                    EmployeeSmsNotifier.sendEmployeeSms(appointmentId, 2, this, dbHelper);

                msg = ""+appointmentId;
                ReservationDb.updateById(appointmentId, reservationRecord, this, dbHelper);

                if(isEdited && !inCache)
                    ReservationSmsSender.sendClientSms(appointmentId, 1, this, dbHelper);
                if(origEmployeeId.longValue() != employeeId && !inCache)
                    EmployeeSmsNotifier.sendEmployeeSms(appointmentId, 1, this, dbHelper);

            }
            else{
                // For a new appointment, the draft row's timer start and duration are copied into
                // the new record and the draft is then cleared.
                ContentValues rtc0Entry = ReservationDb.getValuesById(rtcId, this, dbHelper);
                if (rtc0Entry != null)
                    if (rtc0Entry.size()>0) {
                        reservationRecord.put(getString(R.string.tc_rsv_rtc_start_ts),
                                rtc0Entry.getAsLong(getString(R.string.tc_rsv_rtc_start_ts)));
                        reservationRecord.put(getString(R.string.tc_rsv_rtc_duration_ms),
                                rtc0Entry.getAsLong(getString(R.string.tc_rsv_rtc_duration_ms)));
                        discardDraft();
                    }

                reservationRecord.put(
                        getApplicationContext().getResources().getString(R.string.tc_rsv_state),
                        getApplicationContext().getResources().getInteger(R.integer.APPOINTMENT_STATE_OK)
                );

                if(employeeId == -1) {
                    setResult(0, intent);
                    finish();
                }

                // The insert's returned id is used for the client SMS sent with code 1 below.
                long id = ReservationDb.insert(reservationRecord, this, dbHelper);




                // A new appointment always marks a change with code 2, stamped with the current
                // time.
                ChangeTracker changeTracker = new ChangeTracker();
                changeTracker.markChanged(this, System.currentTimeMillis(), 2);
                ReservationSmsSender.sendClientSms(id, 1, this, dbHelper);
            }
            // For an existing row, reminders count as unchanged only if date, time, duration,
            // group and cache state all equal the first-loaded values. A null snapshot field
            // counts as equal.
            boolean reminderChanged = true;
            if(appointmentId>=0)
                if(
                                (origYear == null || origYear.intValue()== year) &&
                                (origMonth == null || origMonth.intValue()== month) &&
                                (origDay == null || origDay.intValue() == day) &&
                                (origHour == null || origHour.intValue()== hour) &&
                                (origMinute == null || origMinute.intValue() == minute) &&
                                (origDuration == null || origDuration.intValue() == duration) &&
                                (origGroupId == null || origGroupId.longValue() == groupId) &&
                                (origInCache == null || origInCache.booleanValue() == inCache)
                )
                    reminderChanged = false;

            if(appointmentId >= 0 && reminderChanged) {
                ChangeTracker changeTracker = new ChangeTracker();
                changeTracker.markChanged(this, System.currentTimeMillis(), 2);
            }

            // Reminders are rebuilt from the database after every successful save, whether or not
            // anything changed.
            ReminderScheduler rr = new ReminderScheduler();
            rr.rebuildReminders(getApplicationContext(), dbHelper);


            setResult(RESULT_OK, intent);
            finish();

        }
        // Cancel returns -1 in both id extras with RESULT_CANCELED and writes nothing. onDestroy
        // still clears the draft timer for a new appointment.
        if (v.getId() == R.id.cancel_btn) {

            intent.putExtra("appointment_db_id", -1L);
            intent.putExtra("user_id", -1L);

            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        }
        return true;
    }


    /**
     * Applies the answers of the sub-activities. Any result other than RESULT_OK is ignored. Each
     * request code has its own block, and the blocks only compare request codes, so at most the
     * matching block runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode!=RESULT_OK)
            return;


        // Date picker answer. All three parts must be present, and the year must lie between 1971
        // and 2100. The answer must also name date_btn in "svi".
        if(requestCode== 13926){
            // The single | evaluates all three reads before combining them. The result is the same
            // as with ||.
            if (data.getIntExtra("to_year", -1)==-1|
                    data.getIntExtra("to_month", -1)==-1|
                    data.getIntExtra("to_day", -1)==-1 ) {
                return;

            }
            if(data.getIntExtra("to_year", -1) < 1971 ||
               data.getIntExtra("to_year", -1) > 2100) {

                return;
            }

            if (data.getIntExtra("svi", -1) == R.id.date_btn) {
                year = data.getIntExtra("to_year", -1);
                month = data.getIntExtra("to_month", -1);
                day = data.getIntExtra("to_day", -1);

                    // The new date marks the form edited only if it differs from the date the
                    // picker was opened with, given back in fy, fm and fd. Then the labels and the
                    // availability state are refreshed.
                    if (year != data.getIntExtra("fy", -1)
                        || month != data.getIntExtra("fm", -1)
                        || day != data.getIntExtra("fd", -1)) {
                        isEdited = true;
                        updateDateTimeLabels();
                        if(AvailabilityDao.hasConflict(host, dbHelper, employeeId, year, month, day, hour, minute, duration, groupId, appointmentId, settings)){
                            ((ImageButton)findViewById(R.id.ok_btn)).setClickable(false);
                            ((ImageButton)findViewById(R.id.ok_btn)).setAlpha(0.7f);
                        }
                        else{
                            ((ImageButton)findViewById(R.id.ok_btn)).setClickable(true);
                            ((ImageButton)findViewById(R.id.ok_btn)).setAlpha(1f);
                        }
                    }
                }

        }
        // Time picker answer. Both hour and minute must be present and the answer must name
        // time_btn. It counts as an edit only when it differs from the original fh and fm.
        if(requestCode== 12763) {
            if ( data.getIntExtra("h", -1) == -1|
                    data.getIntExtra("m", -1) == -1) {
                return;
            }
            if (data.getIntExtra("svi", -1) == R.id.time_btn) {
                hour = data.getIntExtra("h", -1);
                minute = data.getIntExtra("m", -1);
                if(hour != data.getIntExtra("fh", -1)||minute != data.getIntExtra("fm", -1)) {
                    isEdited = true;
                    updateDateTimeLabels();
                    if(AvailabilityDao.hasConflict(host, dbHelper, employeeId, year, month, day, hour, minute, duration, groupId, appointmentId, settings)){
                        ((ImageButton)findViewById(R.id.ok_btn)).setClickable(false);
                        ((ImageButton)findViewById(R.id.ok_btn)).setAlpha(0.7f);
                    }
                    else{
                        ((ImageButton)findViewById(R.id.ok_btn)).setClickable(true);
                        ((ImageButton)findViewById(R.id.ok_btn)).setAlpha(1f);
                    }

                }
            }

        }

        // Return from the user form. The names are reloaded first so that a newly created customer
        // can be matched. A returned id of -1 finishes this activity, and any other id is appended
        // to the person list and drawn.
        if (requestCode == getResources().getInteger(R.integer.ADD_USER_ACTIVITY_ID)) {

            loadCustomerNames();
            selectedCustomerId = data.getLongExtra("user_db_id", -1);
            if(selectedCustomerId==-1) {
                finish();
            }

            else {
                ArrayList<Long> idArray = ReservationDb.parseIds(personIds);

                if (!idArray.contains(selectedCustomerId)) {
                    if (personIds.length() == 0)
                        personIds = "" + selectedCustomerId;
                    else
                        personIds += "," + selectedCustomerId;
                }
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        selectedCustomerId = -1;
                        customerFilter.setText("");
                        renderPersons(personIds);
                    }
                });
            }

        }
        // Return from editing a group. A returned id is adopted only when no group was chosen.
        // setGroup then redraws the button from the possibly changed record.
        if (requestCode == getApplicationContext().getResources().getInteger(R.integer.EDIT_SERVANT_ACTIVITY_ID)) {
            if(groupId==-1)
                groupId = data.getLongExtra("servant_db_id", -1);
            setGroup(groupId);
            return;
        }


        // Return from the text editor. "dcn" names the column that was edited and "t" carries the
        // text. The posted runnable sets the note or the progress field.
        if (requestCode == getResources().getInteger(R.integer.EDIT_TEXT_ACTIVITY_ID)) {

            if(data.getStringExtra("dcn").equals(host.getString(R.string.tc_rsv_note)))
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        ((EditText)findViewById(R.id.appt_note)).setText(data.getStringExtra("t"));
                    }
                });
            else if(data.getStringExtra("dcn").equals(host.getString(R.string.tc_rsv_progress_note)))
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((EditText)findViewById(R.id.progress_edit)).setText(data.getStringExtra("t"));
                    }
                });

        }

        // Participant selection replaces the whole person list with the returned "iss" string,
        // including an empty one.
        if(requestCode == host.getResources().getInteger(R.integer.SELEVENTPARTICIPANTS_ACT_ID)) {

            if(!data.hasExtra("iss"))
                return;

            if(!data.getStringExtra("iss").isEmpty()) {
                ArrayList<Long> idArray = ReservationDb.parseIds(data.getStringExtra("iss"));
                for (int i = 0; i < idArray.size(); i++)
                    if (idArray.get(i) == -1)
                        idArray.remove(i);
            }
            personIds = data.getStringExtra("iss");
            renderPersons(personIds);

        }

        // Service selection replaces serviceIds with the returned "svi" string and redraws the
        // list.
        if(requestCode == serviceRequestCode){
            if(data!=null)
                if(data.hasExtra("svi")){
                    serviceIds = data.getStringExtra("svi");
                    renderServices();
                }
        }

        // Return from the customer list. The names are reloaded, and the picked id in "pid" is
        // appended unless it is missing, -1 or already present.
        if(requestCode == host.getResources().getInteger(R.integer.APP_CUSTOMERS_ACTIVITY_ID)) {
            loadCustomerNames();
            if(data==null)
                return;
            if(!data.hasExtra("pid"))
                return;
            if(data.getLongExtra("pid", -1)==-1)
                return;

            long pickedPersonId = data.getLongExtra("pid", -1);

            ArrayList<Long> idArray = ReservationDb.parseIds(personIds);

            if (!idArray.contains(pickedPersonId)) {
                if (personIds.length() == 0)
                    personIds = ""+ pickedPersonId;
                else
                    personIds += "," + pickedPersonId;
            }
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    selectedCustomerId = -1;
                    customerFilter.setText("");
                    renderPersons(personIds);
                }
            });

        }


    }


    /**
     * Answer of the delete confirmation. Only an existing row outside the cache state is deleted.
     * The client SMS with code 2 goes out first, then the row is removed and reminders are
     * rebuilt. In every other case the form stays open.
     */
    Handler.Callback deleteCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message m) {
            switch (m.arg1) {
                case R.id.ok_btn:
                    if (appointmentId != -1 && !inCache) {
                        ReservationSmsSender.sendClientSms(appointmentId, 2, host, dbHelper);
                        ReservationDb.deleteById(appointmentId, host, dbHelper);

                        ReminderScheduler ireminderScheduler = new ReminderScheduler();
                        ireminderScheduler.rebuildReminders(getApplicationContext(), dbHelper);

                        setResult(RESULT_OK);
                        finish();
                    }
                                        return false;
                case R.id.cancel_btn:
                    return false;
                default:
                    return false;
            }
        }
    };


    /**
     * Sets the theme before the layout so that theme attributes resolve, loads ads unless free
     * access applies, and reads the start values from the intent. It then wires every control.
     * Values that depend on the database row are filled later by onStart.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        ThemeUtils.applyTheme(this);


        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_appointment_layout);

        if(!TrialPeriods.hasFreeAccess(this)){
            AdConsentManager adConsent = new AdConsentManager();
            adView = (AdView) findViewById(R.id.adView);
            adView.loadAd(adConsent.createAdRequest(host));
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.adView).setVisibility(View.GONE);
        }

        dbHelper = new DatabaseHelper2(getApplicationContext());

        reservationTable = getApplicationContext().getResources().getString(R.string.db_tbl_reservation);
        selectedCustomerId=-1;
        groupId=-1;
        // "appointment_db_id" selects editing; without it the form creates a new row.
        appointmentId = getIntent().getLongExtra("appointment_db_id",-1);
        Intent intent = getIntent();
        year = intent.getIntExtra("year", -1);
        month = intent.getIntExtra("month", -1);
        day = intent.getIntExtra("day", -1);
        hour = intent.getIntExtra("hour", -1);
        minute = intent.getIntExtra("minute", -1);
        employeeId = intent.getLongExtra("eid", -1);
        isEdited=false;
        inCache = false;
        // If any date or time part is missing, the current moment is used with minutes rounded
        // down to the slot size. For example, with slots of 15 and minute 37, 37 / 15 = 2 and 2 *
        // 15 = 30.
        if(hour == -1||minute ==-1 || day == -1 || month == -1 ||year == -1) {
            final int MIN_PER_INCREM = Integer.parseInt(
                    ConfigDatabaseSetup.lookupConfigValue(
                            host, host.getString(R.string.app_cfg_param_time_slot_size)));
            year = Calendar.getInstance().get(Calendar.YEAR);
            month = Calendar.getInstance().get(Calendar.MONTH);
            day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

            minute = (Calendar.getInstance().get(Calendar.MINUTE) / MIN_PER_INCREM) * MIN_PER_INCREM;

        }

        configHelper = new ConfigDatabaseSetup(this.getApplicationContext());
        settings = ConfigDatabaseSetup.readConfigValues(getApplicationContext());


        final long eventId = appointmentId;
        ImageButton deleteBtn = ((ImageButton) findViewById(R.id.delete_btn));
        // A new appointment has nothing to delete, so its delete button is hidden.
        if(eventId==-1) {
            deleteBtn.setVisibility(View.GONE);
        }
        else {
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog.showConfirmDialog(v,"", getString(R.string.text_DeleteRsvQ), deleteCallback, false);
                }
            });
        }
        Calendar   hdrDate = Calendar.getInstance();
        hdrDate.set(year, month, day, hour, minute, 0);
        String dateTxt =
                DateFormatter.formatWeekdayShort(getApplicationContext(), hdrDate) + " - " + DateFormatter.formatDayMonthYear(getApplicationContext(), hdrDate) +
                " - " + DateFormatter.formatTimeOfDay(getApplicationContext(), hdrDate);

        ((TextView)findViewById(R.id.hdr_label)).setText(dateTxt);

        // Opens the date picker with the current date, tagged with date_btn in "svi" under request
        // code 13926. The answer arrives in onActivityResult.
        findViewById(R.id.date_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), DatePickerAct.class);
                i.putExtra("svi", R.id.date_btn);
                i.putExtra("y", year);
                i.putExtra("m", month);
                i.putExtra("d", day);
                startActivityForResult(i, 13926);
            }
        });

        // Opens the time picker with the current hour and minute, a step of 5 in "mg" and the
        // time_btn tag, under request code 12763.
        findViewById(R.id.time_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int MIN_PER_INCREM = Integer.parseInt(
                        ConfigDatabaseSetup.lookupConfigValue(
                                host, host.getString(R.string.app_cfg_param_time_slot_size)));
                Intent i = new Intent(getApplicationContext(), TimePickerDlgAct.class);
                i.putExtra("h", hour);
                i.putExtra("m", minute);
                i.putExtra("mg", 5);
                i.putExtra("svi", R.id.time_btn);
                i.putExtra("tt", "");
                startActivityForResult(i, 12763);
            }
        });

        // Choosing an employee updates the label and the availability state. A null pick changes
        // nothing.
        findViewById(R.id.employee_btn_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupSelectDialog.showGroupSelectDialog(host, dbHelper,v,
                        host.getString(R.string.text_Employees), false, new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message m) {
                                if (m.obj == null) return false;
                                employeeId = (long) m.obj;
                                updateEmployeeLabel();

                                return true;
                            }
                        });

            }
        });

        titleField = (EditText) findViewById(R.id.title_edit);
        noteField = (EditText) findViewById(R.id.appt_note);

        customerFilter = (AutoCompleteTextView) findViewById(R.id.cu_filter_edit);
        customerFilter.setHint(getString(R.string.text_entername_or_click_btn));

        ((View) findViewById(R.id.add_cu_iv)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;

                        String custName = customerFilter.getText().toString().trim();

                        // With no selected customer and an empty box, the button opens the
                        // customer list in picker mode. Otherwise it opens the user form for the
                        // selected id, or -1, prefilled with the typed name.
                        if(  selectedCustomerId == -1 && custName.isEmpty()) {
                                    intent = new Intent(getApplicationContext(), CustomersActivity.class);
                                    intent.putExtra("ppm", true);
                                    startActivityForResult(intent, getApplicationContext().getResources().getInteger(R.integer.APP_CUSTOMERS_ACTIVITY_ID));
                        }
                        else {
                            intent = new Intent(getApplicationContext(), CreateUserActivity.class);
                            intent.putExtra("user_db_id", selectedCustomerId);
                            intent.putExtra(host.getString(R.string.tc_user_name),
                                    customerFilter.getText().toString().trim());
                            startActivityForResult(intent, getApplicationContext().getResources().getInteger(R.integer.ADD_USER_ACTIVITY_ID));
                    }
                    }
        });

        ((Button)findViewById(R.id.customer_group_sel_btn)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GroupSelectDialogs.showGroupSelectDialog(host, v, dbHelper, groupCallback);
                    }
        });
        ((ImageButton)findViewById(R.id.edit_cu_group_btn)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), UpdateServantActivity.class);
                        intent.putExtra("servant_id", groupId);

                        startActivityForResult(intent, getApplicationContext().getResources().getInteger(R.integer.EDIT_SERVANT_ACTIVITY_ID));

                    }
        });

        // Shows the fixed duration options; durationCallback receives the pick.
        findViewById(R.id.rsv_duration_btn_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OptionListDialogs.showOptionDialog(host, view, host.getString(R.string.text_reserv_duration),
                        OptionListDialogs.rsvDurAutoMode, durationCallback);
            }
        });

        // An existing appointment keeps its timer on its own row. A new one uses the draft row
        // created here.
        if(appointmentId>=0L)
            rtcId = appointmentId;
        else {
            createDraftAppointment();
        }

        findViewById(R.id.rsv_rtc_duration_btn_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DurationClockDialog durationClockDialog = new DurationClockDialog();
                durationClockDialog.show(host, view, dbHelper, handler,
                        new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message message) {
                                if (rtcTimer != null)
                                    rtcTimer.bindTimer(host, dbHelper, handler, null,
                                            (TextView) findViewById(R.id.rsv_rtc_duration_btn), rtcId, true);
                                return false;
                            }
                        },
                        rtcId);
            }
        });
        // The timer view is bound to rtcId, so createDraftAppointment must run before this line
        // for a new appointment.
        rtcTimer = new RtcTimerView(host, dbHelper, handler,null,
                (TextView) findViewById(R.id.rsv_rtc_duration_btn), rtcId, true);




        // The reminder dialog offers no reminder and the listed lead times. reminderCallback
        // receives the chosen mode and label.
        findViewById(R.id.rsv_rmdmins_btn_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReminderCalculator.showSelectDialog(host, view, host.getString(R.string.text_Remind),
                        R.layout.sel_rmd_dlg,
                        new int [] {
                                R.id.btn_normd,
                                R.id.rmd_5m,
                                R.id.rmd_15m,
                                R.id.rmd_30m,
                                R.id.rmd_1h,
                                R.id.rmd_2h,
                                R.id.rmd_4h,
                                R.id.rmd_1d8,
                                R.id.rmd_1d11,
                                R.id.rmd_1d16,
                                R.id.rmd_1d19
                        }, reminderCallback
                );

            }
        });



        findViewById(R.id.rsv_sms_rmdmins_btn_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without SMS capability the button does nothing. Without the SMS service a hint
                // is posted, and otherwise the SMS reminder choices are shown.
                if(!LicenseChecker.hasSmsCapability(host))
                    return;
                SmsReminderSender smsReminderSender = new SmsReminderSender();
                if (!SmsReminderSender.isSmsServiceAvailable(host))
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            SmsReminderSender.showSmsLibRequired(host);
                        }
                    });
                else
                    ReminderCalculator.showSelectDialog(host, view, host.getString(R.string.text_SmsRemind),
                            R.layout.sel_sms_rmd_dlg,
                            new int [] {
                                    R.id.btn_normd,
                                    R.id.rmd_15m,
                                    R.id.rmd_30m,
                                    R.id.rmd_1h,
                                    R.id.rmd_2h,
                                    R.id.rmd_4h,
                                    R.id.rmd_1d8,
                                    R.id.rmd_1d11,
                                    R.id.rmd_1d16,
                                    R.id.rmd_1d19
                            }, smsReminderCallback);
            }
        });

        // A new appointment starts with the configured default reminder modes. A missing or
        // non-numeric value leaves -1.
        if(appointmentId==-1){
            reminderMode = -1;
            try {
                reminderMode = Integer.parseInt(ConfigDatabaseSetup.lookupConfigValue(
                        host, getString(R.string.appCfg_defaultRsvRmd)));
            }
            catch(Exception e){}

            ((TextView)findViewById(R.id.rsv_rmdmins_btn)).setText(ReminderCalculator.getLabel(host, reminderMode));
            updateReminderIcon();

            smsReminderMode = -1;
            try {
                smsReminderMode = Integer.parseInt(ConfigDatabaseSetup.lookupConfigValue(
                        host, getString(R.string.appCfg_defaultRsvSmsRmd)));
            }
            catch(Exception e){}

            ((TextView)findViewById(R.id.rsv_sms_rmdmins_btn)).setText(ReminderCalculator.getLabel(host, smsReminderMode));
            updateSmsReminderIcon();
        }


        // SMS reminders are hidden when SMS is unavailable or the useGsm setting is "N".
        if(!LicenseChecker.hasSmsCapability(host) || settings.getAsString(host.getString(R.string.app_cfg_param_useGsm)).trim().equals("N")) {
            findViewById(R.id.rsv_sms_rmd_lbl).setVisibility(View.GONE);
            findViewById(R.id.rsv_sms_rmdmins_btn_ll).setVisibility(View.GONE);
        }
        ((ImageView)findViewById(R.id.ico_hrsep)).setOnClickListener(new View.OnClickListener() {
            // Appends a separator line to the note. The progress field has a twin button below.
            @Override
            public void onClick(View view) {
                ((EditText)findViewById(R.id.appt_note)).append("\n------\n");
            }
        });
        ((ImageView)findViewById(R.id.ico_dt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Appends the current date and time, in the device's formats and wrapped in
                // asterisks, to the note.
                java.text.DateFormat df  = android.text.format.DateFormat.getDateFormat(host.getApplicationContext());
                java.text.DateFormat tf = android.text.format.DateFormat.getTimeFormat(host.getApplicationContext());
                ((EditText)findViewById(R.id.appt_note)).append( " * " + df.format(new java.util.Date()) + "  " + tf.format(new java.util.Date()) + " *  ");
            }
        });
        ((ImageView)findViewById(R.id.ico_hrsep2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EditText)findViewById(R.id.progress_edit)).append("\n------\n");
            }
        });
        ((ImageView)findViewById(R.id.ico_dt2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                java.text.DateFormat df  = android.text.format.DateFormat.getDateFormat(host.getApplicationContext());
                java.text.DateFormat tf = android.text.format.DateFormat.getTimeFormat(host.getApplicationContext());
                ((EditText)findViewById(R.id.progress_edit)).append( " * " + df.format(new java.util.Date()) + "  " + tf.format(new java.util.Date()) + " *  ");
            }
        });

        ((ImageView)findViewById(R.id.add_srvc_iv)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens the service selector with the current id list in "svi"; the answer
                        // returns under serviceRequestCode.
                        Intent intent = new Intent(getApplicationContext(), ServiceSelectAct.class);
                        intent.putExtra("svi", serviceIds);

                        startActivityForResult(intent, serviceRequestCode);
                    }
                });

        ((RelativeLayout)findViewById(R.id.running_circle_progress_rl)).setVisibility(View.GONE);

        ((ImageButton)findViewById(R.id.ok_btn)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        ((RelativeLayout)findViewById(R.id.running_circle_progress_rl)).setVisibility(View.VISIBLE);
                        // The save runs on the UI thread. Posting it 20 ms later, instead of
                        // calling it directly, gives the overlay made visible above a chance to be
                        // drawn first. Any exception thrown by the save is caught here; the
                        // overlay is hidden and the error is shown in a message.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    saveAppointment(v);
                                } catch (Exception ex) {
                                    findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
                                    ThemeUtils.showMessageDialog(host, ex.toString());
                                }
                            }
                        },  20L);
                    }
                }
        );

        findViewById(R.id.cancel_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel calls the save method directly, without the overlay and delay
                        // used for OK.
                        saveAppointment(v);
                    }
                }
        );


        // The footer menu is set up last, after all form controls are wired.
        footer = new FooterAnimator();
        footer.setupFooterMenu(host);



    }


    /**
     * Applies a reminder choice. A null obj means the dialog closed without a choice. Otherwise
     * arg1 is the mode and obj the label text.
     */
    Handler.Callback reminderCallback =
            new Handler.Callback(){
                @Override
                public boolean handleMessage(Message m){

                    if(m.obj==null)
                        return true;

                    reminderMode = m.arg1;
                    ((TextView)findViewById(R.id.rsv_rmdmins_btn)).setText((String)m.obj);


                    updateReminderIcon();
                    return true;
                }
            };


    /**
     * Same as reminderCallback, for the SMS reminder mode and its button.
     */
    Handler.Callback smsReminderCallback =
            new Handler.Callback(){
                @Override
                public boolean handleMessage(Message m){

                    if(m.obj==null)
                        return true;

                    smsReminderMode = m.arg1;
                    ((TextView)findViewById(R.id.rsv_sms_rmdmins_btn)).setText((String)m.obj);


                    updateSmsReminderIcon();
                    return true;
                }
            };


    /**
     * Shows a group on the selector button using its icon and name. groupId changes only after the
     * record is found, so an unknown id leaves both the button and groupId unchanged.
     */
    private void setGroup(long id){
        ContentValues servantGroupRec = CustomerGroupDao.loadGroup(id,  host, dbHelper);
        if(servantGroupRec==null)
            return;
        ((Button)host.findViewById(R.id.customer_group_sel_btn)).setBackgroundResource(
                CustomerGroupDao.getServantIcon(
                    host, servantGroupRec.getAsInteger(
                            host.getString(R.string.tc_cugrp_const_id))
                )
        );
        ((Button)host.findViewById(R.id.customer_group_sel_btn)).setTextColor(Color.WHITE);
        ((Button)host.findViewById(R.id.customer_group_sel_btn)).setText(
                servantGroupRec.getAsString(host.getString(R.string.tc_cugrp_name)));

        groupId = id;
    }


    /**
     * A result of 0 from PermissionHelper re-taps the person row saved before the request,
     * reopening its popup. The saved row is then cleared so it is tapped only once.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if(PermissionHelper.onPermissionResult( (Activity) this,  new Handler(), requestCode, permissions, grantResults) == 0 ){
            if(pendingPersonLayout != null) {
                pendingPersonLayout.performClick();
                pendingPersonLayout = null;
            }
        }
    }

    /**
     * The ticker stops first, then the draft timer of a new appointment is cleared. The database
     * closes last, since clearing the draft still writes through it.
     */
    @Override
    protected void onDestroy(){
        if(rtcTimer!=null)
            rtcTimer.stopTicker();
        if(appointmentId==-1)
            discardDraft();
        if (adView != null) {
            adView.destroy();
        }
        if(dbHelper!=null)
            dbHelper.close();
        super.onDestroy();
    }


    /**
     * The ad view, when present, is paused with the activity here and resumed in onResume.
     */
    @Override
    protected void onPause(){
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

    }

    /**
     * Runs on every return to the screen. It reloads settings and customer names, then fills the
     * form from the row or from defaults. The group, services, duration, reminders, date and
     * employee views are then redrawn.
     */
    @Override
    protected void onStart(){
        super.onStart();

        settings = ConfigDatabaseSetup.readConfigValues(getApplicationContext());
        loadCustomerNames();


        setTitle(getApplicationContext().getResources().getString(R.string.text_act_title_new_appointment));
        if(this.appointmentId!=-1)
            loadAppointment(appointmentId);
        else{
            // A new appointment takes the default duration. If that setting is 0, the slot size is
            // used instead; for example a default of 0 and a slot size of 30 give 30 minutes.
            if(duration == -1)
                duration =  settings.getAsInteger(
                        getApplicationContext().getResources().getString(
                                settings.getAsInteger(
                                        getApplicationContext().getResources().getString(R.string.appCfg_defaultRsvDur)
                                )==0?R.string.app_cfg_param_time_slot_size:R.string.appCfg_defaultRsvDur
                        )
                );

            // The "-1" marker is drawn as an empty list. personIds itself keeps the marker until
            // an add path appends to it.
            if(personIds.equals("-1")) {
                    renderPersons("");
            }else {
                renderPersons(personIds);
            }
            if(serviceIds.equals("?"))
                serviceIds = "";
            // A new appointment with no group yet gets the default group id.
            if(groupId==-1)
                groupId = GroupDao.getDefaultGroupId(getApplicationContext());
        }
        setGroup(groupId);
        renderServices();
        updateDurationLabel();

        // Modes still at -2 after loading become -1, and their labels and icons are refreshed.
        if(reminderMode == -2) {
            reminderMode = -1;
            ((TextView)findViewById(R.id.rsv_rmdmins_btn)).setText(ReminderCalculator.getLabel(host, reminderMode));
            updateReminderIcon();
        }
        if(smsReminderMode == -2) {
            smsReminderMode = -1;
            ((TextView)findViewById(R.id.rsv_sms_rmdmins_btn)).setText(ReminderCalculator.getLabel(host, smsReminderMode));
            updateSmsReminderIcon();
        }

        updateDateTimeLabels();
        updateEmployeeLabel();

    }
}
