/*
 * Creates or edits an employee record and offers ways to contact that employee. onCreate reads the
 * employee id from the "e" extra (-1 means a new employee), wires the buttons, and hides delete
 * for new records. onStart fills the fields from the database once. OK runs saveEmployee, which
 * either updates the row or inserts it along with seven default day-status rows taken from the
 * configured display hours. Delete goes through a confirm dialog to okHandler. Focusing an empty
 * phone field opens a popup that either starts an external call-log picker, whose answer comes
 * back in onActivityResult, or lets the user type the number. The contact button opens a menu
 * whose items are handled by onMenuItemClick.
 */
package gmin.app.reservations.hr3.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import java.util.Calendar;
import java.util.List;

import app.reservations.ui.AbsenceRepository;
import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.ConfirmDialog;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.DayStatusQuery;
import app.reservations.ui.EmployeeTable;
import app.reservations.ui.FooterAnimator;
import app.reservations.ui.LicenseChecker;
import app.reservations.ui.PopupDialogs;
import app.reservations.ui.ThemeUtils;
import app.reservations.ui.WhatsAppHelper;

public class EditEmployeeAct extends Activity {

    private FooterAnimator adHelper;

    DatabaseHelper2 dbHelper;
    Activity self = this;
    private ContentValues config;
    long employeeId = -1;
    /** Set once the stored row has been copied into the fields, so later starts keep the edits. */
    private boolean employeeLoaded = false;
    /**
     * While true, focusing an empty phone field shows the number-source popup. The "enter number"
     * path sets it false for one focus gain, and any focus change that does not show the popup
     * sets it back to true.
     */
    private boolean suppressNumberPrompt = true;

    /**
     * Receives the id of the button pressed in the phone-number popup through arg1 and always
     * returns false.
     */
    Handler.Callback callLogHandler = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message action) {
            int actionId = action.arg1;
            if(actionId == R.id.from_calllog_btn) {
                // When no service from the call-log add-on package resolves, a dialog explains
                // that the add-on is required and nothing is started.
                if (!hasCallLogService(self)){
                    showCallLogRequired(self);
                    return false;
                }
                Intent it = new Intent(Intent.ACTION_MAIN);
                it.setClassName("gmin.app.libcalllog", "gmin.app.libcalllog.CallLogAct");
                // The theme index is passed to the picker activity, and the request code must
                // equal the one checked in onActivityResult.
                it.putExtra("thi", ThemeUtils.getThemeIndex(self));
                // request code for picking a number from the call log
                startActivityForResult(it, 21092);
            } else if(actionId == R.id.enter_number_btn){
                // The 30 ms delay defers the focus and keyboard requests. Clearing
                // suppressNumberPrompt first means the resulting focus gain takes the else branch
                // of the focus listener instead of reopening the popup. Exceptions inside the
                // runnable are swallowed.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            suppressNumberPrompt = false;
                            ((EditText) findViewById(R.id.tel_no)).requestFocus();
                            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        } catch (Exception ee) { }
                    }
                }, 30);
            }
            return false;
        }
    };

    /**
     * The first_name field is required. If its trimmed text is empty the method returns without
     * saving or finishing, so the screen stays open. All other fields are stored trimmed, and they
     * may be empty.
     */
    private void saveEmployee() {
        ContentValues cv = new ContentValues();
        if (((EditText) findViewById(R.id.first_name)).getText() != null) {
            String fname = ((EditText) findViewById(R.id.first_name)).getText().toString().trim();
            if (!fname.isEmpty()) {
                cv.put(getString(R.string.tc_emp_surname), fname);
            } else return;

            if (((EditText) findViewById(R.id.name)).getText() != null) {
                cv.put(getString(R.string.tc_emp_name), ((EditText) findViewById(R.id.name)).getText().toString().trim());
            }

            if (((EditText) findViewById(R.id.employee_label)).getText() != null) {
                cv.put(getString(R.string.tc_emp_label), ((EditText) findViewById(R.id.employee_label)).getText().toString().trim());
            }

            if (((EditText) findViewById(R.id.tel_no)).getText() != null) {
                cv.put(getString(R.string.tc_emp_tel_no), ((EditText) findViewById(R.id.tel_no)).getText().toString().trim());
            }

            if (((EditText) findViewById(R.id.email)).getText() != null) {
                cv.put(getString(R.string.tc_emp_email), ((EditText) findViewById(R.id.email)).getText().toString().trim());
            }

            if (((EditText) findViewById(R.id.note)).getText() != null) {
                cv.put(getString(R.string.tc_emp_note), ((EditText) findViewById(R.id.note)).getText().toString().trim());
            }

            // An existing id updates the row in place. Otherwise a new row is inserted and default
            // schedule rows are created for it.
            if(employeeId != -1){
                EmployeeTable.updateEmployee(employeeId, cv, self , dbHelper);;
            } else {
                ConfigDatabaseSetup dbSetup = new ConfigDatabaseSetup(self );
                String strFrom = dbSetup.getConfigValue(getString(R.string.app_cfg_param_show_from_hour));
                String strTo = dbSetup.getConfigValue(getString(R.string.app_cfg_param_show_to_hour));
                // Only the part before the first ':' is parsed. For example, "08:00" gives 8 and
                // "17:30" gives 17, so the minutes are dropped. A value without a numeric hour
                // part makes parseInt throw.
                int hrFrom = Integer.parseInt(strFrom.split(":")[0].trim());
                int hrTo = Integer.parseInt(strTo.split(":")[0].trim());

                // The returned id becomes the employee reference in each day-status row inserted
                // below.
                long newEmpId = EmployeeTable.insertEmployee(cv, self , dbHelper);;
                // default working hours for every day of the week
                int[] daysOfWeek = new int[]{Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
                for(int ix = 0; ix <7; ix += 1){
                    int calendarDay = daysOfWeek[ix];
                    // The same ContentValues is reused, so it is cleared first to keep employee
                    // columns out of the day-status rows.
                    cv.clear();
                    cv.put(getString(R.string.tc_dp_calendar_day), calendarDay);
                    cv.put(getString(R.string.tc_dp_employee_id), newEmpId);
                    // Each of the seven days runs from hrFrom:00 to hrTo:00 and is enabled. With
                    // "09:00" and "17:30" every day gets 9:00 to 17:00.
                    cv.put(getString(R.string.tc_dp_from_hour24), hrFrom);
                    cv.put(getString(R.string.tc_dp_from_mins), 0);
                    cv.put(getString(R.string.tc_dp_to_hour24), hrTo);
                    cv.put(getString(R.string.tc_dp_to_mins), 0);
                    cv.put(getString(R.string.tc_dp_day_enabled), 1);
                    DayStatusQuery.insertDayStatus(cv, self , dbHelper);
                }
            }

            // The caller gets RESULT_OK for both an insert and an update.
            setResult(RESULT_OK);
            finish();
        }
    }

    private void loadEmployee() {
        // A new employee has no stored row, so the fields keep their empty layout values.
        if(employeeId == -1) return;

        ContentValues cv = EmployeeTable.loadEmployee(employeeId, self , dbHelper);

        ((EditText) findViewById(R.id.first_name)).setText(cv.getAsString(getString(R.string.tc_emp_surname)));
        ((EditText) findViewById(R.id.name)).setText(cv.getAsString(getString(R.string.tc_emp_name)));
        ((EditText) findViewById(R.id.employee_label)).setText(cv.getAsString(getString(R.string.tc_emp_label)));
        ((EditText) findViewById(R.id.tel_no)).setText(cv.getAsString(getString(R.string.tc_emp_tel_no)));
        ((EditText) findViewById(R.id.email)).setText(cv.getAsString(getString(R.string.tc_emp_email)));
        ((EditText) findViewById(R.id.note)).setText(cv.getAsString(getString(R.string.tc_emp_note)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the call-log picker's answer is handled. A missing intent or a missing "cn" extra
        // leaves the phone field unchanged.
        if (requestCode == 21092) {
            if(data == null) return;
            if(!data.hasExtra("cn")) return;
            ((EditText)findViewById(R.id.tel_no)).setText(data.getStringExtra("cn"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_employee_act);

        if(getIntent()!=null){
            employeeId = getIntent().getLongExtra("e", -1);
        }

        // Closed in onDestroy, and shared by every table helper call in this activity.
        dbHelper = new DatabaseHelper2(self );
        // initialize configuration parameters
        config = ConfigDatabaseSetup.readConfigValues(getApplicationContext());

        findViewById(R.id.callsms_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomerItemMenuPopup(v);
            }
        });

        ((ImageButton)findViewById(R.id.email_now)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Does nothing for an unsaved employee or an address shorter than 2 characters.
                // The recipient comes from the text field, but the name placeholders are filled
                // from the stored row through employeeId.
                if(employeeId == -1) return;

                if(((EditText) findViewById(R.id.email)).getText().toString().trim().length() < 2) return;
                // Send e-mail
                String userEmail = ((EditText) findViewById(R.id.email)).getText().toString().trim();

                ConfigDatabaseSetup dbSetup = new ConfigDatabaseSetup(self);
                String message = dbSetup.getConfigValue(getString(R.string.appCfg_msgSimpleTemplate));
                // The configured template has its first-name, name and signature placeholders
                // replaced; getFormattedName is called with modes 0 and 1 for the two name parts.
                message = message.replace(getString(R.string.smsPattern_fname), EmployeeTable.getFormattedName(self, dbHelper, employeeId, 0));
                message = message.replace(getString(R.string.smsPattern_name), EmployeeTable.getFormattedName(self, dbHelper, employeeId, 1));
                message = message.replace(getString(R.string.smsPattern_signature), dbSetup.getConfigValue(getString(R.string.app_cfg_param_sms_sign)));

                Intent email = new Intent(Intent.ACTION_SEND);
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{userEmail});
                email.putExtra(Intent.EXTRA_SUBJECT, "... ?");
                email.putExtra(Intent.EXTRA_TEXT, message);

                // The message/rfc822 type together with the chooser lets the user pick an e-mail
                // app.
                email.setType("message/rfc822");
                startActivity(Intent.createChooser(email, getResources().getString(R.string.text_email)));
            }
        });

        ((ImageButton)findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // save employee and exit
                saveEmployee();
            }
        });
        // if editing an existing employee, add 'delete'  option
        ImageButton deleteButton = (ImageButton)findViewById(R.id.delete_btn);
        // Delete is offered only for an existing employee, and the confirm dialog reports the
        // user's answer to okHandler.
        if(employeeId != -1) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog.showConfirmDialog(v , "?", "", okHandler, false);
                }
            });
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        ((ImageButton)findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // discard changes and exit
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        ((EditText)findViewById(R.id.tel_no)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The popup appears only when the field gains focus while empty and while the
                // prompt is not suppressed. The keyboard is hidden first so the popup is not
                // covered.
                if(hasFocus && suppressNumberPrompt){
                    EditText editTel = (EditText)v;
                    if((editTel.getText().toString() == null) || editTel.getText().toString().isEmpty()) {
                        ThemeUtils.hideKeyboard(self, v);
                        PopupDialogs.showActionPopup(self, callLogHandler, R.layout.phone_number_dlg, new int[]{ R.id.from_calllog_btn, R.id.enter_number_btn }, getString(R.string.text_tel_no), v);
                    }
                } else {
                    // Any focus loss, or any gain while the prompt is suppressed, re-arms the
                    // prompt for the next time.
                    suppressNumberPrompt = true;
                }
            }
        });

        adHelper = new FooterAnimator();
        adHelper.setupFooterMenu(self);
    }

    @Override
    protected void onDestroy() {
        // Releases the helper that was opened in onCreate.
        if(dbHelper!=null) dbHelper.close();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The stored row is loaded on the first start only. Later starts keep unsaved edits and
        // any number picked from the call log.
        if (!employeeLoaded) {
            employeeLoaded = true;
            loadEmployee();
        }
    }

    /**
     * Handles the contact-menu buttons. The popup is dismissed first, and the employee is reloaded
     * from the database, so the stored values are used rather than unsaved edits in the fields.
     * Always returns true.
     */
    public boolean onMenuItemClick(View menuItem, final PopupWindow popupMenu) {
        popupMenu.dismiss();

        ConfigDatabaseSetup dbSetup;
        dbSetup = new ConfigDatabaseSetup(self);

        switch (menuItem.getId()) {
            case R.id.sms_btn:
            case R.id.call_btn:
            case R.id.email_btn: {
                ContentValues cv = EmployeeTable.loadEmployee(employeeId, self , dbHelper);
                if(cv == null) break;

                Resources resources = getApplicationContext().getResources();
                // The phone number is read from the stored row and trimmed. For SMS, call and
                // e-mail a value shorter than 4 characters ends the case with no action.
                String mobile = cv.getAsString(resources.getString(R.string.tc_emp_tel_no)).trim();

                String message = dbSetup.getConfigValue(getString(R.string.appCfg_msgSimpleTemplate));
                message = message.replace(getString(R.string.smsPattern_fname), EmployeeTable.getFormattedName(self, dbHelper, employeeId, 0));
                message = message.replace(getString(R.string.smsPattern_name), EmployeeTable.getFormattedName(self, dbHelper, employeeId, 1));
                message = message.replace(getString(R.string.smsPattern_signature), dbSetup.getConfigValue(getString(R.string.app_cfg_param_sms_sign)));

                // One message is built for all three buttons; only e-mail and SMS send it, and a
                // call only dials the number.
                if (menuItem.getId() == R.id.email_btn) {
                    String userEmail = cv.getAsString(getString(R.string.tc_emp_email)).trim();
                    // An address shorter than 4 characters sends nothing.
                    if (userEmail.length() < 4) break;

                    final Intent email = new Intent(Intent.ACTION_SEND);
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{userEmail});
                    email.putExtra(Intent.EXTRA_SUBJECT, " ... ?");
                    email.putExtra(Intent.EXTRA_TEXT, message);

                    email.setType("message/rfc822");
                    startActivity(Intent.createChooser(email, getResources().getString(R.string.text_email)));
                } else if (menuItem.getId() == R.id.sms_btn) {
                    if (mobile.length() < 4) break;
                    LicenseChecker.sendSms(this, mobile, message);
                } else {
                    if (mobile.length() < 4) break;
                    LicenseChecker.dial(this, mobile);
                }
                break;
            }
            case R.id.whatsapp_ll:
            case R.id.whatsapp_btn: {
                ContentValues cv = EmployeeTable.loadEmployee(employeeId, self , dbHelper);
                if(cv == null) break;

                Resources resources = getApplicationContext().getResources();
                String phone = cv.getAsString(resources.getString(R.string.tc_emp_tel_no)).trim();
                // The display name is passed to the WhatsApp dialog along with the stored phone
                // number.
                String contactName = EmployeeTable.getDisplayName(employeeId, self , dbHelper);

                WhatsAppHelper.showWhatsAppDialog(self, phone, contactName);
                break;
            }
        }
        return true;
    }

    /**
     * Builds the contact menu for this employee. Rows for timeline, search, e-mail and edit are
     * hidden. SMS and call need the useGsm setting equal to "Y", a device capability and bit 1 of
     * contactFlags. WhatsApp needs the app to be installed and bit 1. E-mail needs bit 2 to get a
     * click listener.
     */
    public void showCustomerItemMenuPopup(View view1) {
        app.reservations.dialog.PopupDialog menu = new app.reservations.dialog.PopupDialog();
        menu.create(this, R.layout.cu_list_item_dialog);
        View popupView = menu.getContentView();
        final PopupWindow menuWindow = menu.getPopupWindow();

        menu.setTitle(EmployeeTable.getDisplayName(employeeId, this, dbHelper));
        popupView.findViewById(R.id.timeline_btn_ll).setVisibility(View.GONE);
        popupView.findViewById(R.id.edit_btn       ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { onMenuItemClick(v, menuWindow); }});

        popupView.findViewById(R.id.search_btn_ll).setVisibility(View.GONE);
        popupView.findViewById(R.id.email_btn_ll).setVisibility(View.GONE);
        popupView.findViewById(R.id.edit_btn_ll).setVisibility(View.GONE);

        boolean gsmEnabled = ConfigDatabaseSetup.lookupConfigValue(this, getString(R.string.app_cfg_param_useGsm)).trim().equals("Y");
        // The useGsm value is compared after trimming, so " Y " also counts as enabled.
        if(!gsmEnabled || !LicenseChecker.hasCallCapability(this)) popupView.findViewById(R.id.call_btn_ll).setVisibility(View.GONE);
        if(!gsmEnabled || !LicenseChecker.hasSmsCapability(this)) popupView.findViewById(R.id.sms_btn_ll).setVisibility(View.GONE);

        // Bit 1 set means a phone number is present and bit 2 means an e-mail address is; for
        // example, flags 3 means both.
        int flags = EmployeeTable.contactFlags(employeeId, this, dbHelper);

        // Show Email button if has Email address...
        if ((flags & 2) != 0) {
            ((Button) popupView.findViewById(R.id.email_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { onMenuItemClick(v, menuWindow); }});
        } else {
            popupView.findViewById(R.id.email_btn_ll).setVisibility(View.GONE);
        }

        // Show SMS and Call buttons if has mobile nr....
        if (ConfigDatabaseSetup.lookupConfigValue(this, getString(R.string.app_cfg_param_useGsm)).trim().equals("Y") && (flags & 1) != 0) {
            ((Button) popupView.findViewById(R.id.sms_btn )).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { onMenuItemClick(v, menuWindow); }});
            ((Button) popupView.findViewById(R.id.call_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { onMenuItemClick(v, menuWindow); }});
        } else {
            popupView.findViewById(R.id.sms_btn_ll).setVisibility(View.GONE);
            popupView.findViewById(R.id.call_btn_ll).setVisibility(View.GONE);
        }

        // Show WhatsApp button if environment is right....
        if (WhatsAppHelper.isWhatsAppInstalled(this) && (flags & 1) != 0) {
            popupView.findViewById(R.id.whatsapp_ll).setVisibility(View.VISIBLE);
            popupView.findViewById(R.id.whatsapp_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { onMenuItemClick(v, menuWindow); }});
        } else {
            popupView.findViewById(R.id.whatsapp_ll).setVisibility(View.GONE);
        }

        // The menu is not shown when the SMS, call and WhatsApp rows are all hidden. The e-mail
        // row is not part of this test.
        if(popupView.findViewById(R.id.sms_btn_ll)    .getVisibility() != View.VISIBLE &&
           popupView.findViewById(R.id.call_btn_ll)   .getVisibility() != View.VISIBLE &&
           popupView.findViewById(R.id.whatsapp_ll)   .getVisibility() != View.VISIBLE )
            return; // nothing to show

        menu.show(this, view1, ThemeUtils.getThemeIndex(this));
    }

    /**
     * Asks the package manager whether the add-on's service component resolves. It returns true
     * when at least one service matches.
     */
    public static boolean hasCallLogService(Context ctx){
        Intent it = new Intent();
        it.setClassName("gmin.app.libcalllog", "gmin.app.libcalllog.CallLogSrvcExt");
        List<ResolveInfo> lst = ctx.getPackageManager().queryIntentServices(it, 0);
        return lst.size() > 0;
    }

    /**
     * Shows a dialog telling the user that the call-log add-on is required.
     */
    public static void showCallLogRequired(final Activity act){
        app.helpers.DialogHelper.showUrlDialog(act, "!", act.getString(R.string.text_CallLogLibRequired), "http://www.calllog-addon.example/apps/CallLogLib");
    }

    /**
     * Runs only on the confirm dialog's OK, and only for an existing employee. Absences and
     * day-status rows are removed before the employee row so that no remaining rows reference the
     * deleted id. Then RESULT_OK is returned and the activity finishes.
     */
    Handler.Callback okHandler = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message action) {
            if(action.arg1 != R.id.ok_btn) return false;
            if(employeeId == -1) return false;

            AbsenceRepository.deleteByEmployee(employeeId, self, dbHelper);

            DayStatusQuery.deleteForEmployee(employeeId, self, dbHelper);

            EmployeeTable.deleteById(employeeId, self, dbHelper);

            setResult(RESULT_OK);
            finish();

            return false;
        }
    };
}
