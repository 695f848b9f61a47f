/*
 * Lets the user pick SMS recipients in one of four ways and send one text to all of them at once:
 * by customer group, by the group of a reservation, by individual reservations in a date range, or
 * by employee. Each show method clears and refills two parallel columns, cb_rows_ll with
 * RecipientCheckBox rows and text_rows_ll with matching labels, and posts the row additions
 * through handler so that both columns grow in the same order. Each checkbox listener then
 * rebuilds selectedRecipientIds and the count shown in msgsnum_tv from the boxes that are ticked.
 * The date range in fromTimeMillis and toTimeMillis comes from DatePickerAct through
 * onActivityResult, is saved with ExportHelper, and feeds the three reservation-based modes.
 * Sending joins the selected contacts' numbers with commas and passes them, with the message text,
 * to LicenseChecker.sendSms, while a receiver for the SMS_SENT action stores the outcome in
 * smsSendResult.
 */
package gmin.app.reservations.hr3.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.ContactDao;
import app.reservations.ui.CustomerGroupDao;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.DateFormatter;
import app.reservations.ui.EmployeeRecord;
import app.reservations.ui.EmployeeTable;
import app.reservations.ui.LicenseChecker;
import app.reservations.ui.MessageTargetDialog;
import app.reservations.ui.ReservationDb;
import app.reservations.ui.ThemeUtils;

/**
 * Screen state lives in instance fields that the view listeners, the handler posts and the SMS
 * receiver all read and write on the UI thread. onCreate must run first, because it creates
 * dbHelper, handler and the layout params that every show method uses.
 */
public class MassMessageActivity2 extends Activity {

    /**
     * Kept so that anonymous listeners and runnables can reach the activity as a plain field.
     */
    Activity activity = this;

    /**
     * Read in onCreate to build the default message text from the stored template and signature.
     */
    ConfigDatabaseSetup settings = null;
    /**
     * Opened in onCreate and closed in onDestroy; it is passed to every DAO call in this class.
     */
    DatabaseHelper2 dbHelper = null;
    ContentValues settingsValues = null;
    /**
     * Created in onCreate on the UI thread, so the runnables posted by the show methods run on
     * that thread, in the order they were posted, after the current method returns.
     */
    Handler handler = null;

    /**
     * Contact ids with no duplicates, each of whose phone numbers, once trimmed, had at least 4
     * characters when it was added. Every selection change clears and rebuilds the list,
     * msgsnum_tv shows its size, and sendToSelectedRecipients reads it.
     */
    ArrayList<Long> selectedRecipientIds = new ArrayList<>();
    /**
     * Start and end of the chosen range in epoch milliseconds. Both are -1 until onCreate loads
     * the saved values; after that, onActivityResult sets them to 00:00 of the start day and 23:56
     * of the end day.
     */
    long fromTimeMillis = -1;
    long toTimeMillis = -1;
    /**
     * Id of the date button that opened the picker. onActivityResult uses it to decide which end
     * of the range the returned date sets, and onSaveInstanceState keeps it across recreation.
     */
    int pendingDateButtonId = -1;

    /**
     * Filled from theme attributes in every onCreate. Because they are static, all instances share
     * them, and the last onCreate to run decides their values.
     */
    static int orangeTextColor;
    static int lightPurpleTextColor;
    static int whiteTextColor;
    static int accentTextColor;
    static int textColorRow1, textColorRow2, textColorRow3, textColorRow4, textColorRow5, textColorRow6;
    static int trdTextColor;

    /**
     * Send modes, compared only in sendSmsAndAwaitResult and sendToSelectedRecipients. They are
     * separate from the display modes below, even though modeCuGroupCode and modeCuGroupId both
     * hold 1.
     */
    final int modeCuGroupCode = 1;
    final int modeRsvGroupCode = 2;
    int sendMode = modeCuGroupCode;

    /**
     * Display modes. updateModeButton reads them to pick the button label, and onActivityResult
     * reads them to decide which list to rebuild. mode stays -1 until the first show method runs.
     */
    final int modeCuGroupId = 1;
    final int modeRsvGroupId = 2;
    final int modeRsvDateId = 3;
    final int modeEmployeeId = 4;
    int mode = -1;

    /**
     * The receiver registered in onCreate is filtered on this action, so it sees only broadcasts
     * that carry it.
     */
    final String smsSentAction = "SMS_SENT";
    BroadcastReceiver smsSentReceiver;
    /**
     * null means no sent report has arrived since the last send started; otherwise 0 means the
     * send succeeded and 1 means it failed.
     */
    Integer smsSendResult = null;


    /**
     * Built once in onCreate and shared by every row the show methods add. They must exist before
     * the first show method runs.
     */
    private LinearLayout.LayoutParams textLayoutParams=null;
    private LinearLayout.LayoutParams fullLayoutParams=null;
    private LinearLayout.LayoutParams rowLayoutParams=null;
    private LinearLayout.LayoutParams rowContentParams = null;
    private LinearLayout.LayoutParams spacerLayoutParams = null;
    private LinearLayout.LayoutParams colorBoxLayoutParams=null;
    private LinearLayout.LayoutParams checkBoxRowParams=null;


    /**
     * Switches to customer-group mode and rebuilds both columns: one row for each group whose
     * available flag is non-zero, with a RecipientCheckBox holding the group id and, beside it,
     * the group name drawn over the group's icon. The date row is hidden because
     * selectRecipientsByCuGroup never reads the range. msgsnum_tv is reset to 0, and the send
     * button refuses to send while that label reads 0.
     */
    private void showCuGroupRecipients(){
        mode = modeCuGroupId;
        updateModeButton();

        ((RelativeLayout)findViewById(R.id.allCboxRow_ll)).setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.cb_rows_ll)).removeAllViews();
        ((LinearLayout)findViewById(R.id.text_rows_ll)).removeAllViews();
        ((LinearLayout)findViewById(R.id.set_dates_ll)).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.msgsnum_tv)).setText("0");

        // A null list ends the rebuild, leaving both columns empty and the select-all row hidden.
        ArrayList<EmployeeRecord> grpList = CustomerGroupDao.listAllGroups(activity, dbHelper);
        if (grpList == null)
            return;

        // Resolved once for each rebuild and shared by every checkbox, including the spacer ones.
        int themeCheckBox = ThemeUtils.getThemeResourceId(activity, R.attr.cb_custom);

        // iteruj po danych i utwórz wyświetlane obiekty
        for (EmployeeRecord grpRecord : grpList){

            // Groups with the available flag set to 0 get no row and so cannot be selected.
            if (grpRecord.getValues().getAsInteger(getString(R.string.tc_cugrp_available)) == 0)
                continue;

            // The stored constant id picks the background drawable through
            // CustomerGroupDao.getServantIcon below.
            int servantIconId = grpRecord.getValues().getAsInteger(activity.getString(R.string.tc_cugrp_const_id));
            String name = grpRecord.getValues().getAsString(activity.getString(R.string.tc_cugrp_name));

            // ****** NAZWA GRUPY UŻYTKOWNIKÓW ****
            TextView nameTv = new TextView(activity);
            ThemeUtils.setTextViewAppearance(activity, nameTv, R.style.dataForm_labelStyle);
            nameTv.setTextColor(Color.WHITE);
            nameTv.setText(name);
            nameTv.setMaxLines(1);
            nameTv.setEllipsize(TextUtils.TruncateAt.END);
            nameTv.setGravity(Gravity.CENTER);
            nameTv.setBackgroundResource(CustomerGroupDao.getServantIcon(activity, servantIconId));

            // Padding comes from the dialog button dimensions, so that each name label is sized
            // like a button.
            int maxPaddingLeft = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight);
            int maxPaddingTop = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin);
            int maxPaddingRight = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight);
            int maxPaddingBottom = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin);

            nameTv.setPadding(maxPaddingLeft, maxPaddingTop, maxPaddingRight, maxPaddingBottom);

            // ******* CHECKBOX WYBORU GRUPY *********
            final CheckBox checkBox = new RecipientCheckBox(activity, grpRecord.getId());
            checkBox.setButtonDrawable(themeCheckBox);
            // With the listener enabled, each tick or untick rebuilds the whole selection from all
            // ticked boxes. An untick also clears all_cb, with the flag turned off around it, so
            // that the select-all listener does not run and untick every row.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                    // Programmatic setChecked calls turn the flag off first, so that they do not
                    // recount once per box.
                    if (selectionListenerEnabled == false)
                        return;

                    selectRecipientsByCuGroup();

                    if (!isChecked) {
                        // Without this, all_cb's own listener would fire and set every row to
                        // unchecked.
                        selectionListenerEnabled = false;
                        ((CheckBox) activity.findViewById(R.id.all_cb)).setChecked(false);
                        selectionListenerEnabled = true;
                    }
                }
            });


            // odstępnik między checkboxem a nazwą
            CheckBox cb2 = new CheckBox(activity);
            // The spacer shares the real checkbox's drawable but sits in the label column at 1 px
            // wide. The select methods look only in cb_rows_ll and only at RecipientCheckBox
            // instances, so it never counts as a selection.
            cb2.setButtonDrawable(themeCheckBox);
            cb2.setWidth(1);
            cb2.setBackgroundColor(0x112233);

            // *** CHECKBOX W POZIOMYM LINEAR LAYOUT
            final LinearLayout ll = new LinearLayout(activity);
            // The checkbox cell wraps its content and gets the horizontal dialog margin on both
            // sides.
            ll.setLayoutParams(new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setPadding(getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin), 0, getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin), 0);

            // checkBoxRowParams centres the box vertically and adds a left margin.
            ll.addView(checkBox, checkBoxRowParams);

            // The checkbox row and the label row are posted in the same iteration, so the child at
            // index i in cb_rows_ll always belongs with the child at index i in text_rows_ll.
            handler.post(new Runnable() {
                @Override
                public void run(){
                    ((LinearLayout) activity.findViewById(R.id.cb_rows_ll)).addView(ll, rowLayoutParams);
                }
            });

            // The label row holds the 1 px spacer followed by the name, which fills the rest of
            // the row.
            final LinearLayout ll2 = new LinearLayout(activity);
            ll2.setOrientation(LinearLayout.HORIZONTAL);

            ll2.addView(cb2, spacerLayoutParams);
            ll2.addView(nameTv, fullLayoutParams);
            ll2.setPadding(0,0,0,0);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout) activity.findViewById(R.id.text_rows_ll)).addView(ll2, rowContentParams);
                }
            });

        }

        // Posted after all the row additions, so the select-all row appears only once the rows are
        // in place. It is shown whenever the list is non-empty.
        if (grpList!=null && grpList.size() > 0){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((RelativeLayout) findViewById(R.id.allCboxRow_ll)).setVisibility(View.VISIBLE);
                }
            });
        }
        // Clears any tick left on all_cb by the previous mode without running its listener, which
        // would otherwise tick or untick the rows of the new list.
        selectionListenerEnabled = false;
        ((CheckBox)activity.findViewById(R.id.all_cb)).setChecked(false);
        selectionListenerEnabled = true;
    }

    /**
     * Switches to employee mode: one row per employee, with the RecipientCheckBox holding the
     * employee id. The date row is shown because selectRecipientsByEmployee counts only
     * participants of reservations that overlap the chosen range.
     */
    private void showEmployeeRecipients(){
        mode = modeEmployeeId;
        updateModeButton();

        ((RelativeLayout)findViewById(R.id.allCboxRow_ll)).setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.cb_rows_ll)).removeAllViews();
        ((LinearLayout)findViewById(R.id.text_rows_ll)).removeAllViews();
        ((LinearLayout)findViewById(R.id.set_dates_ll)).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.msgsnum_tv)).setText("0");

        // A null result leaves both columns empty and the select-all row hidden.
        ArrayList<EmployeeRecord> employeeList = EmployeeTable.listSummaries(activity, dbHelper);
        if (employeeList == null)
            return;


        int themeCheckBox = ThemeUtils.getThemeResourceId(activity, R.attr.cb_custom);

        // iteruj po danych i utwórz wyświetlane obiekty
        for (EmployeeRecord employee : employeeList){

            // The label is used when it is non-empty. Otherwise the name is built from surname and
            // name, with a space only when the surname is non-empty: surname "S" and name "N" give
            // "S N", and an empty surname with name "N" gives "N".
            String displayName = employee.getValues().getAsString(activity.getString(R.string.tc_emp_label));
            if (displayName.isEmpty()) {

                String surname =  employee.getValues().getAsString(activity.getString(R.string.tc_emp_surname));
                if (surname.isEmpty() == false)
                    surname += " ";

                displayName = surname + employee.getValues().getAsString(activity.getString(R.string.tc_emp_name));
            }

            // ****** NAZWA PRACOWNIKA ****
            TextView nameTv = new TextView(activity);
            ThemeUtils.setTextViewAppearance(activity, nameTv, R.style.dataForm_labelStyle);
            // Themes with index below 4 get white text and the rest get black; updateModeButton
            // switches icons only above 4.
            if (ThemeUtils.getThemeIndex(activity) < 4)
                nameTv.setTextColor(Color.WHITE);
            else
                nameTv.setTextColor(Color.BLACK);

            nameTv.setText(displayName);
            nameTv.setMaxLines(1);
            nameTv.setEllipsize(TextUtils.TruncateAt.END);
            nameTv.setGravity(Gravity.CENTER);

            int maxPaddingLeft = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight);
            // Vertical padding here uses dialog_btn_padding, while the group rows use
            // dialog_btn_margin.
            int maxPaddingTop = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding);
            int maxPaddingRight = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight);
            int maxPaddingBottom = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding);


            nameTv.setPadding(maxPaddingLeft, maxPaddingTop, maxPaddingRight, maxPaddingBottom);

            // ******* CHECKBOX WYBORU PRACOWNIKA *********
            final CheckBox checkBox = new RecipientCheckBox(activity, employee.getId());
            checkBox.setButtonDrawable(themeCheckBox);
            // selectRecipientsByEmployee has no flag check of its own, so the check in this
            // listener is the only thing that stops programmatic ticks from recounting.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                    if (selectionListenerEnabled == false)
                        return;

                    // Recounts from every ticked employee box, not only the one that changed.
                    selectRecipientsByEmployee();

                    if (!isChecked) {
                        // Stops all_cb's listener from unticking every row when this single box is
                        // unticked.
                        selectionListenerEnabled = false;
                        ((CheckBox) activity.findViewById(R.id.all_cb)).setChecked(false);
                        selectionListenerEnabled = true;
                    }
                }
            });

            // odstępnik między checkboxem a nazwą
            CheckBox cb2 = new CheckBox(activity);
            cb2.setButtonDrawable(themeCheckBox);
            cb2.setWidth(1);
            cb2.setBackgroundColor(0x112233);

            // *** CHECKBOX W POZIOMYM LINEAR LAYOUT
            final LinearLayout ll = new LinearLayout(activity);
            ll.setLayoutParams(new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ll.setOrientation(LinearLayout.HORIZONTAL);
            // Same horizontal dialog margin as the other modes, so the checkbox column lines up in
            // all four modes.
            ll.setPadding(getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin),
                    0,
                    getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin),
                    0);

            ll.addView(checkBox, checkBoxRowParams);

            // Checkbox row and label row are posted in the same iteration to keep the two columns
            // index-aligned.
            handler.post(new Runnable() {
                @Override
                public void run(){
                    ((LinearLayout) activity.findViewById(R.id.cb_rows_ll)).addView(ll, rowLayoutParams);
                }
            });

            // Employee rows carry no icon background: just the spacer and the name.
            final LinearLayout ll2 = new LinearLayout(activity);
            ll2.setOrientation(LinearLayout.HORIZONTAL);

            ll2.addView(cb2, spacerLayoutParams);
            ll2.addView(nameTv, fullLayoutParams);
            ll2.setPadding(0,0,0,0);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout) activity.findViewById(R.id.text_rows_ll)).addView(ll2, rowContentParams);
                }
            });

        }

        // The select-all row is revealed after the posted rows, whenever the employee list is
        // non-empty.
        if (employeeList !=null && employeeList.size() > 0){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((RelativeLayout) findViewById(R.id.allCboxRow_ll)).setVisibility(View.VISIBLE);
                }
            });
        }
        // Resets all_cb silently for the new list.
        selectionListenerEnabled = false;
        ((CheckBox)activity.findViewById(R.id.all_cb)).setChecked(false);
        selectionListenerEnabled = true;
    }

    /**
     * Shows the same available groups as customer-group mode, but each ticked box selects the
     * participants of reservations carrying that group id whose days overlap the chosen range.
     * That is why the date row is shown here.
     */
    private void showRsvGroupRecipients(){
        mode = modeRsvGroupId;
        updateModeButton();

        ((RelativeLayout)findViewById(R.id.allCboxRow_ll)).setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.cb_rows_ll)).removeAllViews();
        ((LinearLayout)findViewById(R.id.text_rows_ll)).removeAllViews();
        ((LinearLayout)findViewById(R.id.set_dates_ll)).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.msgsnum_tv)).setText("0");

        // Same group list and the same skipping of unavailable groups as showCuGroupRecipients.
        ArrayList<EmployeeRecord> grpList = CustomerGroupDao.listAllGroups(activity, dbHelper);
        if (grpList == null)
            return;


        int themeCheckBox = ThemeUtils.getThemeResourceId(activity, R.attr.cb_custom);

        // iteruj po danych i utwórz wyświetlane obiekty
        for (EmployeeRecord grpRecord : grpList){

            if (grpRecord.getValues().getAsInteger(getString(R.string.tc_cugrp_available)) == 0)
                continue;

            // The group's constant id picks the icon drawn behind the name.
            int servantIconId = grpRecord.getValues().getAsInteger(activity.getString(R.string.tc_cugrp_const_id));
            String name = grpRecord.getValues().getAsString(activity.getString(R.string.tc_cugrp_name));

            // ****** NAZWA GRUPY UŻYTKOWNIKÓW ****
            TextView nameTv = new TextView(activity);
            ThemeUtils.setTextViewAppearance(activity, nameTv, R.style.dataForm_labelStyle);
            nameTv.setTextColor(Color.WHITE);
            nameTv.setText(name);
            nameTv.setMaxLines(1);
            nameTv.setEllipsize(TextUtils.TruncateAt.END);
            nameTv.setGravity(Gravity.CENTER);
            nameTv.setBackgroundResource(CustomerGroupDao.getServantIcon(activity, servantIconId));

            int maxPaddingLeft = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight);
            int maxPaddingTop = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin);
            int maxPaddingRight = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight);
            int maxPaddingBottom = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin);

            nameTv.setPadding(maxPaddingLeft, maxPaddingTop, maxPaddingRight, maxPaddingBottom);

            // ******* CHECKBOX WYBORU GRUPY *********
            final CheckBox checkBox = new RecipientCheckBox(activity, grpRecord.getId());
            checkBox.setButtonDrawable(themeCheckBox);
            // Ticks and unticks recount through selectRecipientsByRsvGroup, which also checks
            // selectionListenerEnabled itself.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                    if (selectionListenerEnabled == false)
                        return;

                    selectRecipientsByRsvGroup();

                    // Untick clears all_cb silently, as in the other modes.
                    if (!isChecked) {
                        selectionListenerEnabled = false;
                        ((CheckBox) activity.findViewById(R.id.all_cb)).setChecked(false);
                        selectionListenerEnabled = true;
                    }
                }
            });


            // odstępnik między checkboxem a nazwą
            CheckBox cb2 = new CheckBox(activity);
            cb2.setButtonDrawable(themeCheckBox);
            cb2.setWidth(1);
            cb2.setBackgroundColor(0x112233);

            // *** CHECKBOX W POZIOMYM LINEAR LAYOUT
            final LinearLayout ll = new LinearLayout(activity);
            ll.setLayoutParams(new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setPadding(getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin), 0, getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin), 0);

            ll.addView(checkBox, checkBoxRowParams);

            // Index alignment of the two columns depends on posting both rows in the same
            // iteration.
            handler.post(new Runnable() {
                @Override
                public void run(){
                    ((LinearLayout) activity.findViewById(R.id.cb_rows_ll)).addView(ll, rowLayoutParams);
                }
            });

            // Label row with the spacer and the group name.
            final LinearLayout ll2 = new LinearLayout(activity);
            ll2.setOrientation(LinearLayout.HORIZONTAL);
            ll2.addView(cb2, spacerLayoutParams);
            ll2.addView(nameTv, fullLayoutParams);
            ll2.setPadding(0,0,0,0);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout) activity.findViewById(R.id.text_rows_ll)).addView(ll2, rowContentParams);
                }
            });

        }

        // Shown whenever the group list is non-empty.
        if (grpList!=null && grpList.size() > 0){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((RelativeLayout) findViewById(R.id.allCboxRow_ll)).setVisibility(View.VISIBLE);
                }
            });
        }
        // Resets all_cb silently so that it starts unticked for this list.
        selectionListenerEnabled = false;
        ((CheckBox)activity.findViewById(R.id.all_cb)).setChecked(false);
        selectionListenerEnabled = true;
    }

    /**
     * Lists each reservation in state APPOINTMENT_STATE_OK whose day, extended by its duration,
     * overlaps the chosen days. The RecipientCheckBox holds the reservation id, and the label row
     * shows the colour box, date and time, duration, employee, participants and note. Ticking
     * recounts the distinct participants of all ticked reservations.
     */
    private void showReservationDateRecipients(){
        mode = modeRsvDateId;
        updateModeButton();

        ((RelativeLayout)findViewById(R.id.allCboxRow_ll)).setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.cb_rows_ll)).removeAllViews();
        ((LinearLayout)findViewById(R.id.text_rows_ll)).removeAllViews();
        ((LinearLayout)findViewById(R.id.set_dates_ll)).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.msgsnum_tv)).setText("0");

        // The query is bounded by the raw range, and the loop below filters again on whole days.
        ArrayList<EmployeeRecord> ctRsv = ReservationDb.getInRange(activity, dbHelper, fromTimeMillis, toTimeMillis);
        if (ctRsv == null)
            return;

        // The range is widened to whole days: rangeFrom is 00:00:01 on the start day.
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(fromTimeMillis);
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 1);
        long rangeFrom = from.getTimeInMillis();

        // The same Calendar is reused; rangeTo is 23:58:01 on the end day.
        from.setTimeInMillis(toTimeMillis);
        from.set(Calendar.HOUR_OF_DAY, 23);
        from.set(Calendar.MINUTE, 58);
        from.set(Calendar.SECOND, 1);
        long rangeTo = from.getTimeInMillis();

        // Resolved once for all rows of this rebuild.
        int themeCheckBox = ThemeUtils.getThemeResourceId(activity, R.attr.cb_custom);
        // pobierz listę ikonek grup
        HashMap<Long, Integer> colorIcon = CustomerGroupDao.mapIconsById(activity, dbHelper);


        // iteruj po danych i utwórz wyświetlane obiekty
        for (EmployeeRecord ct : ctRsv){

            // Reservations in any other state get no row.
            if (ct.getValues().getAsInteger(activity.getString(R.string.tc_rsv_state)) != activity.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK))
                continue;

            // The stored year, month and day go straight into Calendar.set, so month is read on
            // Calendar's zero-based scale.
            from.set(
                    ct.getValues().getAsInteger(activity.getString(R.string.tc_rsv_year)),
                    ct.getValues().getAsInteger(activity.getString(R.string.tc_rsv_month)),
                    ct.getValues().getAsInteger(activity.getString(R.string.tc_rsv_day))
            );
            from.set(Calendar.HOUR_OF_DAY, 0);
            from.set(Calendar.MINUTE, 0);
            from.set(Calendar.SECOND, 1);

            // The start time counts only the day, at 00:00:01; the stored hour and minute are not
            // used for filtering.
            long itemFrom = from.getTimeInMillis();

            // The end time is the start plus the duration in minutes.
            from.add(Calendar.MINUTE, ct.getValues().getAsInteger(activity.getString(R.string.tc_rsv_duration)));

            // A reservation is kept when it overlaps the range. With a range of 3 to 5 March, a
            // 90-minute reservation on 5 March starts at 5 March 00:00:01, which is not after
            // 23:58:01 that day, so it is kept. A 60-minute reservation on 2 March ends at
            // 01:00:01 on 2 March, which is before 3 March 00:00:01, so it is skipped.
            if (from.getTimeInMillis() < rangeFrom
                    || itemFrom > rangeTo)
                continue;


            long itemId = ct.getId();
            // Unboxed to long, so a missing employee id would throw here.
            long employeeId = ct.getValues().getAsLong(activity.getString(R.string.tc_rsv_emp_id));
            int year = ct.getValues().getAsInteger(activity.getString(R.string.tc_rsv_year));
            int month = ct.getValues().getAsInteger(activity.getString(R.string.tc_rsv_month));
            int day = ct.getValues().getAsInteger(activity.getString(R.string.tc_rsv_day));
            int hour = ct.getValues().getAsInteger(activity.getString(R.string.tc_rsv_hour));
            int minute = ct.getValues().getAsInteger(activity.getString(R.string.tc_rsv_minute));

            // Read as Integer and widened to long, so autoboxing yields a Long that can equal the
            // Long keys of colorIcon.
            long groupId = ct.getValues().getAsInteger(activity.getString(R.string.tc_rsv_grp_id));
            String personsListStr = ct.getValues().getAsString(activity.getString(R.string.tc_rsv_persons_list));

            // Resets the date, which the duration add may have moved past midnight, so the label
            // shows the reservation day; only the date part is formatted.
            from.set(year, month, day);
            // Day of month, locale-abbreviated month name, four-digit year.
            String dateStr = String.format(Locale.getDefault(), "%te %tb %tY", from, from, from);
            // The time comes from the stored hour and minute, formatted by
            // DateFormatter.formatClock.
            String time = DateFormatter.formatClock(activity.getApplicationContext(), hour, minute);

            // *** ETYKIETA DATY ***
            TextView dateTv = new TextView(activity.getApplicationContext());
            // Only a left padding, so adjacent labels in the row are spaced by this gap.
            dateTv.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH),
                    0,
                    0,
                    0);
            ThemeUtils.setTextViewAppearance(activity, dateTv, R.style.dataForm_labelStyle);
            dateTv.setText(dateStr + "  " + time);
            dateTv.setTextColor(textColorRow2);
            dateTv.setSingleLine(true);
            dateTv.setEllipsize(TextUtils.TruncateAt.END);
            dateTv.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);


            // *** ETYKIETA PRACOWNIKA ***
            TextView employeeTv = new TextView(activity.getApplicationContext());
            employeeTv.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH),
                    0,
                    0,
                    0);
            ThemeUtils.setTextViewAppearance(activity, employeeTv, R.style.dataForm_labelStyle);
            employeeTv.setTextColor(textColorRow4);
            employeeTv.setSingleLine(true);
            employeeTv.setEllipsize(TextUtils.TruncateAt.END);
            employeeTv.setGravity(Gravity.CENTER_VERTICAL);
            // Looks up the employee's name by id each time a row is built.
            employeeTv.setText(EmployeeTable.getDisplayName(employeeId, activity, dbHelper));

            // *** ETYKIETA CZASU TRWANIA REZERWACJI ***
            String durationStr = "";
            // The duration is split into hours and minutes. For 135 minutes, durHours is 2 and
            // durMinutes is 15, giving the hours part, a space, then the minutes part. A duration
            // of 60 gives only the hours part, and 0 gives an empty label.
            int duration = ct.getValues().getAsInteger(activity.getString(R.string.tc_rsv_duration));
            int durHours = duration/60;

            // Each part is left-justified by "%-2s %-3s", so the numbers and units keep a similar
            // width across rows.
            if (durHours > 0)
                durationStr = String.format("%-2s %-3s", durHours, activity.getString(R.string.text_unit_hours));

            int durMinutes = duration % 60;
            if (durMinutes > 0){
                durationStr += " " + String.format("%-2s %-3s", durMinutes, activity.getString(R.string.text_unit_minutes));
            }


            TextView durationTv = new TextView(activity.getApplicationContext());
            durationTv.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH),
                    0,
                    0,
                    0);
            ThemeUtils.setTextViewAppearance(activity, durationTv, R.style.dataForm_labelStyle);
            durationTv.setText(durationStr);
            durationTv.setTextColor(textColorRow3);
            durationTv.setSingleLine(true);
            durationTv.setEllipsize(TextUtils.TruncateAt.END);
            durationTv.setGravity(Gravity.CENTER_VERTICAL);

            // *** KOLOR ***
            View colorTv = new View(activity);
            // Decorative only; it never takes clicks.
            colorTv.setClickable(false);
            // A reservation whose group was deleted gets no colour box.
            if (colorIcon.containsKey(groupId))
                colorTv.setBackgroundResource(colorIcon.get(groupId));


            // ****** WYKAZ UCZESTNIKÓW REZERWACJI O ID OGÓLNYM***
            TextView personsTv = null;

            // Stays empty when there are no participants or none of them can be found, and in that
            // case personsTv is not added to the row.
            String partStr = "";

            if (personsListStr!=null && !personsListStr.isEmpty()){

                // The participant list is stored as a string of ids and turned back into ids here.
                ArrayList<Long> personIds = ReservationDb.parseIds(personsListStr);

                for (long pid : personIds){

                    // Participants whose contact record no longer exists are skipped.
                    ContentValues cv = ContactDao.getUserValues(pid, activity, dbHelper);
                    if (cv==null)
                        continue;

                    // Same surname-then-name rule as the employee labels.
                    String name = cv.getAsString(activity.getString(R.string.tc_user_surname));
                    if (!name.isEmpty())
                        name += " ";
                    name += cv.getAsString(activity.getString(R.string.tc_user_name));

                    // The first name is prefixed with "( " and later names with ", ", so two names
                    // A and B give "( A, B" before the closing bracket.
                    if (!partStr.isEmpty())
                        partStr += ", ";
                    else
                        partStr += "( ";

                    partStr += name;

                    // Once the text passes 100 characters it is cut to 100, "..." is appended and
                    // no more names are read; the closing " )" below still follows.
                    if (partStr.length() > 100) {
                        partStr = partStr.substring(0, 100) + "...";
                        break;
                    }

                }// end for pid


                // Closes the bracket only when at least one name was added.
                if (!partStr.isEmpty())
                    partStr += " )";

            }// end if participants != null

            // Always created, but added to the row only when partStr is non-empty.
            personsTv = new TextView(activity.getApplicationContext());

            if (!partStr.isEmpty()) {
                personsTv.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH),
                        0,
                        activity.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH),
                        0);
                personsTv.setGravity(Gravity.CENTER_VERTICAL);
                ThemeUtils.setTextViewAppearance(activity, personsTv, R.style.dataForm_labelStyle);
                personsTv.setText(partStr);
                personsTv.setTextColor(textColorRow6);
                personsTv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                personsTv.setSingleLine(true);
                personsTv.setEllipsize(TextUtils.TruncateAt.END);
            }


            // *** NOTATKA ***
            String note = ct.getValues().getAsString(activity.getString(R.string.tc_rsv_note)).toString().replace("\n", " ");
            // Line breaks were replaced by spaces, so the note fits one line; it is then capped at
            // 100 characters plus "...".
            if (note.length() > 100)
                note = note.substring(0, 100) + "...";

            // The note is shown in italics in the trd colour after the other labels.
            TextView noteView = new TextView(activity.getApplicationContext());

            noteView.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH),
                    0,
                    activity.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH),
                    0);
            noteView.setGravity(Gravity.CENTER_VERTICAL);
            ThemeUtils.setTextViewAppearance(activity, noteView, R.style.dataForm_labelStyle);
            noteView.setText(note);
            noteView.setTextColor(trdTextColor);
            noteView.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
            noteView.setSingleLine(true);
            noteView.setEllipsize(TextUtils.TruncateAt.END);


            // ******* CHECKBOX WYBORU REZERWACJI *********
            final CheckBox checkBox = new RecipientCheckBox(activity, itemId);
            checkBox.setButtonDrawable(themeCheckBox);
            // Rebuilds the selection from every ticked reservation box. Each reservation is
            // reloaded by id, its participants are parsed, and those with a trimmed phone number
            // of at least 4 characters are added once each. Two ticked reservations that share a
            // participant therefore count that person once.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                    if (selectionListenerEnabled == false)
                        return;

                    // Cleared first, so that unticked reservations drop out of the result.
                    selectedRecipientIds.clear();
                    int recipientCount = 0;
                    // pobierz z wszystkich pozycji zaznaczony checkbox
                    for (int i = 0 ; i < ((LinearLayout)findViewById(R.id.cb_rows_ll)).getChildCount() ; i++){
                        LinearLayout row = (LinearLayout) ((LinearLayout)findViewById(R.id.cb_rows_ll)).getChildAt(i);

                        for (int j = 0 ; j < row.getChildCount() ; j++){
                            if (row.getChildAt(j) instanceof RecipientCheckBox){
                                if (((RecipientCheckBox)row.getChildAt(j)).isChecked() == false)
                                    continue;

                                // dodaj uczestników rezerwacji z numerem telefonu (bez powtórzeń)
                                long rsvId = ((RecipientCheckBox)row.getChildAt(j)).getRecordId();
                                // A reservation deleted since the list was built is skipped.
                                ContentValues values = ReservationDb.getValuesById(rsvId, activity, dbHelper);
                                if (values == null)
                                    continue;

                                ArrayList<Long> ids = ReservationDb.parseIds(values.getAsString(activity.getString(R.string.tc_rsv_persons_list)));
                                for (long memberId : ids){
                                    ContentValues usrData = ContactDao.getUserValues(memberId, activity, dbHelper);
                                    if (usrData == null)
                                        continue;

                                    // Numbers shorter than 4 characters after trimming are not
                                    // counted as recipients.
                                    if (usrData.getAsString(activity.getString(R.string.tc_user_tel_no)).trim().length() < 4)
                                        continue;

                                    // Duplicates across reservations are dropped, so
                                    // recipientCount matches the list size.
                                    if (! selectedRecipientIds.contains(memberId)){
                                        selectedRecipientIds.add(memberId);
                                        recipientCount += 1;
                                    }

                                }

                            }// end if is RecipientCheckBox
                        }// end for j
                    }// end for i

                    ((TextView)findViewById(R.id.msgsnum_tv)).setText(recipientCount+"");

                    // Untick clears all_cb silently, so that its listener does not untick every
                    // row.
                    if (!isChecked) {
                        selectionListenerEnabled = false;
                        ((CheckBox) activity.findViewById(R.id.all_cb)).setChecked(false);
                        selectionListenerEnabled = true;
                    }
                }
            });


            // odstępnik między checkboxem a nazwą
            CheckBox cb2 = new CheckBox(activity);
            cb2.setButtonDrawable(themeCheckBox);
            cb2.setWidth(1);
            cb2.setBackgroundColor(0x112233);


            // *** CHECKBOX W POZIOMYM LINEAR LAYOUT
            final LinearLayout ll = new LinearLayout(activity);
            ll.setLayoutParams(new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setPadding(getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin), 0, getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin), 0);

            ll.addView(checkBox, checkBoxRowParams);

            // Checkbox row and label row are posted in the same iteration, keeping the columns
            // aligned.
            handler.post(new Runnable() {
                @Override
                public void run(){
                    ((LinearLayout) activity.findViewById(R.id.cb_rows_ll)).addView(ll, rowLayoutParams);
                }
            });

            final LinearLayout ll2 = new LinearLayout(activity);
            ll2.setOrientation(LinearLayout.HORIZONTAL);
            ll2.addView(cb2, spacerLayoutParams);


            // The colour box is always added, so rows whose group has no icon show an empty box of
            // the same size.
            ll2.addView(colorTv, colorBoxLayoutParams);
            ll2.addView(dateTv, textLayoutParams);
            ll2.addView(durationTv, textLayoutParams);
            ll2.addView(employeeTv, textLayoutParams);

            // The participants label appears only when there is participant text.
            if (!partStr.isEmpty())
                ll2.addView(personsTv, textLayoutParams);

            // The note is always the last label in the row.
            ll2.addView(noteView, textLayoutParams);

            ll2.setPadding(0,0,0,0);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout) activity.findViewById(R.id.text_rows_ll)).addView(ll2, rowContentParams);
                }
            });
        }

        // The select-all row is shown whenever the query returned any reservation, including when
        // every one was filtered out.
        if (ctRsv!=null && ctRsv.size() > 0){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((RelativeLayout) findViewById(R.id.allCboxRow_ll)).setVisibility(View.VISIBLE);
                }
            });
        }
        // Resets all_cb silently for the new list.
        selectionListenerEnabled = false;
        ((CheckBox)activity.findViewById(R.id.all_cb)).setChecked(false);
        selectionListenerEnabled = true;
    }


    /**
     * When false, the checkbox listeners, selectRecipientsByCuGroup and selectRecipientsByRsvGroup
     * return at once. Code sets it to false around programmatic setChecked calls and back to true
     * afterwards, so that a batch of ticks recounts once.
     */
    boolean selectionListenerEnabled = true;

    /**
     * Collects the group ids of ticked boxes, then walks every contact and keeps those in one of
     * those groups whose trimmed phone number has at least 4 characters. For example, with groups
     * 3 and 5 ticked, a group-5 contact whose number trims to "12" is skipped. The count label
     * ends equal to the list size.
     */
    private void selectRecipientsByCuGroup(){

        if (selectionListenerEnabled == false)
            return;

        // Clearing first means the early returns below leave an empty selection and a count of 0.
        selectedRecipientIds.clear();
        ((TextView)findViewById(R.id.msgsnum_tv)).setText("" + 0);

        // pobierz z wszystkich pozycji (checkboxów) zaznaczony checkbox
        ArrayList checkboxGroupIds = new ArrayList<>();

        // Only cb_rows_ll is scanned, so the label column never affects the selection.
        for (int i = 0 ; i < ((LinearLayout)findViewById(R.id.cb_rows_ll)).getChildCount() ; i++){
            LinearLayout row = (LinearLayout) ((LinearLayout)findViewById(R.id.cb_rows_ll)).getChildAt(i);


            // sprawdź, czy to jest właściwy checkbox
            for (int j = 0 ; j < row.getChildCount() ; j++){
                // Skips any child that is not a RecipientCheckBox.
                if ((row.getChildAt(j) instanceof RecipientCheckBox)==false)
                    continue;

                if (((RecipientCheckBox)row.getChildAt(j)).isChecked() == false)
                    continue;

                // Boxed to Long when added to the list, so contains compares group ids by value.
                long cbGroupId = ((RecipientCheckBox)row.getChildAt(j)).getRecordId();

                // dodaj wskazaną grupę do listy (tylko jeśli id=groupId jeszcze nie ma listy)
                if (checkboxGroupIds.contains(cbGroupId))
                    continue;
                else
                    checkboxGroupIds.add(cbGroupId);

            }
        }

        // No ticked group means no recipients; the count stays 0.
        if (checkboxGroupIds.size() == 0)
            return;

        int recipientCount = 0;


        // Every returned contact is then tested against the ticked groups.
        ArrayList<EmployeeRecord> users = ContactDao.getAllUsers(-9999, activity, dbHelper);
        if (users == null)
            return;


        for (EmployeeRecord user : users){


            TableRow row = new TableRow(this.getApplicationContext());
            row.setPadding(0,0,0,0);

            long userId = user.getId();
            // Read as a Long; a contact with no group id matches no ticked group and is skipped.
            Long userGroupId = user.getValues().getAsLong(activity.getString(R.string.tc_user_group_id));

            // pomiń użytkowników spoza zaznaczonych grup
            if (checkboxGroupIds.contains(userGroupId) == false)
                continue;

            // Trimmed before the length test, so numbers of only spaces are not counted.
            String patternTel = user.getValues().getAsString(activity.getString(R.string.tc_user_tel_no)).trim();

            if (patternTel.length() < 4)
                continue;

            // Contact ids are unique per record, so this only guards against the same contact
            // appearing twice.
            if (selectedRecipientIds.contains(userId) == false){
                selectedRecipientIds.add(userId);
                recipientCount += 1;

            }
        }

        ((TextView)findViewById(R.id.msgsnum_tv)).setText(recipientCount+"");

    }

    /**
     * Collects the employee ids of ticked boxes, takes the reservations of those employees whose
     * days overlap the range, and adds each participant whose trimmed phone number has at least 4
     * characters, once only. Unlike the group variants, this method has no flag check of its own.
     */
    private void selectRecipientsByEmployee(){

        // Cleared first, so an early return leaves an empty selection and a count of 0.
        selectedRecipientIds.clear();
        ((TextView)findViewById(R.id.msgsnum_tv)).setText("" + 0);

        // pobierz z wszystkich pozycji zaznaczony checkbox
        ArrayList checkboxEmployeesIds = new ArrayList();

        // Scans the checkbox column only, looking for ticked RecipientCheckBox children.
        for (int i = 0 ; i < ((LinearLayout)findViewById(R.id.cb_rows_ll)).getChildCount() ; i++){
            LinearLayout row = (LinearLayout) ((LinearLayout)findViewById(R.id.cb_rows_ll)).getChildAt(i);

            for (int j = 0 ; j < row.getChildCount() ; j++){

                if ((row.getChildAt(j) instanceof RecipientCheckBox)==false)
                    continue;

                if (((RecipientCheckBox)row.getChildAt(j)).isChecked() == false)
                    continue;

                long cbMemberId = ((RecipientCheckBox)row.getChildAt(j)).getRecordId();

                // dodaj wskazanego członka do listy (jeżeli jeszcze jego id nie istnieje)
                if (!checkboxEmployeesIds.contains(cbMemberId))
                    checkboxEmployeesIds.add(cbMemberId);
            }
        }


        // No ticked employee means no recipients.
        if (checkboxEmployeesIds.size() == 0)
            return;

        int recipientCount = 0;


        // Queried with the chosen range and then filtered again by the overlap test below.
        ArrayList<EmployeeRecord> rsvs = ReservationDb.getInRange(activity, dbHelper, fromTimeMillis, toTimeMillis);
        if (rsvs ==null)
            return;

        Calendar cal = Calendar.getInstance();

        for (EmployeeRecord rsv : rsvs){

            TableRow row = new TableRow(this.getApplicationContext());
            row.setPadding(0,0,0,0);

            // Read as a Long and matched by value against the boxed employee ids.
            Long employeeId = rsv.getValues().getAsLong(activity.getString(R.string.tc_rsv_emp_id));

            // pomiń rezerwacje niezaznaczonych pracowników
            if (checkboxEmployeesIds.contains(employeeId) == false)
                continue;

            // czy termin pokrywa się z wybranym zakresem dat ?
            boolean isPeriod = false;


            int year = rsv.getValues().getAsInteger(activity.getString(R.string.tc_rsv_year));
            int month = rsv.getValues().getAsInteger(activity.getString(R.string.tc_rsv_month));
            int day = rsv.getValues().getAsInteger(activity.getString(R.string.tc_rsv_day));

            // The reservation day is placed at 00:00:01 and its hour is ignored.
            cal.set(year, month, day);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 1);
            long rsvFrom = cal.getTimeInMillis();
            cal.add(Calendar.MINUTE, rsv.getValues().getAsInteger(activity.getString(R.string.tc_rsv_duration)));
            long rsvTo = cal.getTimeInMillis();
            // Overlap with the raw range values. With the range starting at 00:00 on the first day
            // and ending at 23:56 on the last, a reservation on the last day counts, because its
            // 00:00:01 start is not after 23:56. A 30-minute reservation on the day before ends at
            // 00:30:01 that day and does not count.
            isPeriod = rsvTo >= fromTimeMillis && rsvFrom <= toTimeMillis;

            if (isPeriod) {

                // Participant ids are parsed from the stored list string.
                ArrayList<Long> ids = ReservationDb.parseIds(rsv.getValues().getAsString(activity.getString(R.string.tc_rsv_persons_list)));

                // dla wszystkich uczestników z tej rezerwacji pobierz info i uzupełnij wykaz numerów
                for (long id : ids){

                    // Participants with no contact record are skipped.
                    ContentValues userData = ContactDao.getUserValues(id, activity, dbHelper);
                    if (userData == null)
                        continue;

                    String patternTel = userData.getAsString(activity.getString(R.string.tc_user_tel_no)).trim();

                    // Numbers shorter than 4 trimmed characters are not counted as recipients.
                    if (patternTel.length() < 4)
                        continue;

                    // A participant of several ticked reservations is added and counted once.
                    if (selectedRecipientIds.contains(id) == false){

                        selectedRecipientIds.add(id);
                        recipientCount += 1;
                    }
                }

            }


        }

        ((TextView)findViewById(R.id.msgsnum_tv)).setText(recipientCount+"");

    }

    /**
     * Collects the group ids of ticked boxes, then takes each reservation whose group id is among
     * them and whose days overlap the chosen range, and adds its participants that have a trimmed
     * phone number of at least 4 characters, once each.
     */
    private void selectRecipientsByRsvGroup(){

        if (selectionListenerEnabled == false)
            return;

        // Cleared first, so an early return leaves an empty selection and a count of 0.
        selectedRecipientIds.clear();
        ((TextView)findViewById(R.id.msgsnum_tv)).setText("" + 0);

        // pobierz z wszystkich pozycji zaznaczony checkbox
        ArrayList checkboxGroupIds = new ArrayList();

        // Scans only the checkbox column, as the other select methods do.
        for (int i = 0 ; i < ((LinearLayout)findViewById(R.id.cb_rows_ll)).getChildCount() ; i++){
            LinearLayout row = (LinearLayout) ((LinearLayout)findViewById(R.id.cb_rows_ll)).getChildAt(i);

            for (int j = 0 ; j < row.getChildCount() ; j++){

                if ((row.getChildAt(j) instanceof RecipientCheckBox)==false)
                    continue;

                if (((RecipientCheckBox)row.getChildAt(j)).isChecked() == false)
                    continue;

                long cbGroupId = ((RecipientCheckBox)row.getChildAt(j)).getRecordId();


                // dodaj wskazaną grupę do listy (jeżeli jej id jeszcze nie ma na liście)
                if (!checkboxGroupIds.contains(cbGroupId))
                    checkboxGroupIds.add(cbGroupId);

            }
        }

        // No ticked group means no recipients.
        if (checkboxGroupIds.size() == 0)
            return;

        int recipientCount = 0;


        // The date filter for this mode is the isPeriod test applied to each reservation below.
        ArrayList<EmployeeRecord> rsvs = ReservationDb.getInRange(activity, dbHelper, -1l, -1l);
        if (rsvs ==null)
            return;

        Calendar cal = Calendar.getInstance();

        for (EmployeeRecord rsv : rsvs){

            TableRow row = new TableRow(this.getApplicationContext());
            row.setPadding(0,0,0,0);

            // Read as a Long and matched by value against the boxed group ids.
            Long grpId = rsv.getValues().getAsLong(activity.getString(R.string.tc_rsv_grp_id));

            // pomiń rezerwacje spoza zaznaczonych grup
            if (checkboxGroupIds.contains(grpId) == false)
                continue;

            // czy termin pokrywa się z wybranym zakresem dat ?
            boolean isPeriod = false;


            int year = rsv.getValues().getAsInteger(activity.getString(R.string.tc_rsv_year));
            int month = rsv.getValues().getAsInteger(activity.getString(R.string.tc_rsv_month));
            int day = rsv.getValues().getAsInteger(activity.getString(R.string.tc_rsv_day));

            // The reservation day is placed at 00:00:01, and the duration is then added to get its
            // end.
            cal.set(year, month, day);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 1);
            long rsvFrom = cal.getTimeInMillis();
            cal.add(Calendar.MINUTE, rsv.getValues().getAsInteger(activity.getString(R.string.tc_rsv_duration)));
            long rsvTo = cal.getTimeInMillis();
            // Overlap test against the raw range, the same as in selectRecipientsByEmployee.
            isPeriod = rsvTo >= fromTimeMillis && rsvFrom <= toTimeMillis;

            if (isPeriod) {

                // The participants of each matching reservation are added once each.
                ArrayList<Long> ids = ReservationDb.parseIds(rsv.getValues().getAsString(activity.getString(R.string.tc_rsv_persons_list)));

                // dla wszystkich uczestników z tej rezerwacji pobierz info i uzupełnij wykaz numerów
                for (long id : ids){

                    ContentValues userData = ContactDao.getUserValues(id, activity, dbHelper);
                    if (userData == null)
                        continue;

                    String patternTel = userData.getAsString(activity.getString(R.string.tc_user_tel_no)).trim();

                    // Numbers shorter than 4 trimmed characters are skipped.
                    if (patternTel.length() < 4)
                        continue;

                    if (selectedRecipientIds.contains(id) == false){

                        selectedRecipientIds.add(id);
                        recipientCount += 1;
                    }
                }

            }


        }

        ((TextView)findViewById(R.id.msgsnum_tv)).setText(recipientCount+"");

    }


    /**
     * Clears smsSendResult and sends only when sendMode is modeCuGroupCode, which is the only
     * value sendMode ever holds here. It does not wait for the result: this runs on the UI thread,
     * where smsSentReceiver is called too, so the result can only arrive after it returns. It
     * returns 0 on success and 1 on failure or when no result has arrived yet. In any other
     * sendMode nothing is sent and it returns 1 at once.
     */
    private synchronized int sendSmsAndAwaitResult(String telNo, String msg) {

        // The same value is returned for a failed report and for no report yet.
        int ERROR_SEND_SMS = 1;

        // Cleared before sending, so a report left over from an earlier send is not read as this
        // one's result.
        smsSendResult = null;

        if (sendMode==modeCuGroupCode){
            sendSmsToNumbers(telNo);
        }

        // null here means no report has been received since the clear above.
        if (smsSendResult == null)
            return ERROR_SEND_SMS;
        else
            return smsSendResult.intValue();

    }

    /**
     * Set to true at the start of each send; the recipient loop stops at the first contact it
     * finds false.
     */
    boolean sendActive = true;

    /**
     * Returns 1 without sending when the count label reads 0 or the message text is blank.
     * Otherwise it joins the numbers of all selected contacts that still exist into one
     * comma-separated string and sends it in a single call.
     */
    private int sendToSelectedRecipients(){

        int ERROR_MESSAGE_EMPTY = 1;
        // Reads the count shown on screen, which the select methods keep equal to the size of
        // selectedRecipientIds.
        if (Integer.parseInt(  ((TextView)findViewById(R.id.msgsnum_tv)).getText().toString()  ) == 0
                || (((EditText) activity.findViewById(R.id.msg_text)).getText().toString().trim().length() == 0))
            return ERROR_MESSAGE_EMPTY;

        int SEND_SUCCESS = 0;
        int result = SEND_SUCCESS;

        // Built up as one string so that all recipients go out in a single send call.
        String telNrs = "";

        sendActive = true;

        // *** pętla przez wszystkich zaznaczonych recipientów ***
        for (Long recipient : selectedRecipientIds){

            // Contacts deleted since they were selected are skipped.
            ContentValues values = ContactDao.getUserValues(recipient, activity, dbHelper);
            if (values == null)
                continue;

            if (sendActive == false)
                break;

            if (sendMode==modeCuGroupCode){
                // The first number goes in with no separator and each later one is prefixed with a
                // comma, so "1234" and "5678" give "1234,5678".
                if (telNrs.trim().length() == 0) telNrs += "";
                else telNrs += ",";
                // The stored number is appended untrimmed, although it was trimmed when it was
                // checked during selection.
                String nr = values.getAsString(activity.getString(R.string.tc_user_tel_no));
                telNrs += nr;
            }

        }

        // The joined list is sent when it holds at least one number of 4 characters, the shortest
        // number counted as a recipient.
        if (telNrs.trim().length() > 3)
            sendSmsAndAwaitResult(telNrs, null);

        // result is set to SEND_SUCCESS above and is not changed by the loop or the send.
        return result;
    }

    // send sms
    private void sendSmsToNumbers(String numbers){

        // Nothing is sent when the message field is empty; a text of only spaces gets past this
        // check and is trimmed when sent.
        if (((EditText) activity.findViewById(R.id.msg_text)).getText() == null)
            return;

        if (((EditText) activity.findViewById(R.id.msg_text)).getText().toString().isEmpty())
            return;

        // The same trimmed text goes to every number in the comma-separated list.
        LicenseChecker.sendSms(activity, numbers, ((EditText) activity.findViewById(R.id.msg_text)).getText().toString().trim());

    }


    /**
     * Sets the mode button's label and left icon from mode. The customer-group, date and employee
     * modes switch to alternate icons when the theme index is above 4, while the reservation-group
     * mode always uses ic_group2.
     */
    private void updateModeButton(){
        String text = "";
        int drawableId = -1;
        // For example, modeEmployeeId under theme index 5 shows the employee label with
        // ic_employees_thl.
        switch (mode){

            case modeCuGroupId:
                text = activity.getString(R.string.text_smsCuGroup);

                if (ThemeUtils.getThemeIndex(activity) > 4)
                    drawableId = R.drawable.ic_group_thl3;
                else
                    drawableId = R.drawable.ic_group;
                break;

            case modeRsvGroupId:
                text = activity.getString(R.string.text_smsRsvGroup);
                drawableId = R.drawable.ic_group2;
                break;

            case modeRsvDateId:
                text = activity.getString(R.string.text_smsRsvDate);

                if (ThemeUtils.getThemeIndex(activity) > 4)
                    drawableId = R.drawable.ic_go2cal_thl;
                else
                    drawableId = R.drawable.ic_go2cal;
                break;

            case modeEmployeeId:
                text = activity.getString(R.string.text_smsEmployee);

                if (ThemeUtils.getThemeIndex(activity) > 4)
                    drawableId = R.drawable.ic_employees_thl;
                else
                    drawableId = R.drawable.ic_employees;

                break;
        }

        ((Button)findViewById(R.id.to_mode_btn)).setText(text);
        ((Button)findViewById(R.id.to_mode_btn)).setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);

    }//end update mode button


    /**
     * Receives the choice made in MessageTargetDialog. msg.arg1 carries the id of the chosen
     * option, and each case rebuilds the list for its mode. Each show method also sets mode and
     * updates the button itself.
     */
    Handler.Callback modeMenuCallback = new Handler.Callback(){

        @Override
        public boolean handleMessage(Message msg){

            switch (msg.arg1){

                case R.id.btn_grpmsg_mode_cugrp:
                    mode = modeCuGroupId;
                    showCuGroupRecipients();
                    break;

                case R.id.btn_grpmsg_mode_rsvgrp:
                    mode = modeRsvGroupId;
                    showRsvGroupRecipients();
                    break;

                case R.id.btn_grpmsg_mode_rsvdate:
                    mode = modeRsvDateId;
                    showReservationDateRecipients();
                    break;

                case R.id.btn_grpmsg_mode_employee:
                    mode = modeEmployeeId;
                    showEmployeeRecipients();
                    break;

            }
            // Returning true marks the message as handled, whatever the option id was.
            return true;
        }
    };


    /**
     * Releases the resources that onCreate acquired.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();

        // dbHelper is null only when onCreate did not get far enough to create it.
        if (dbHelper != null)
            dbHelper.close();

        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(smsSentReceiver);
    }



    /**
     * Handles the date chosen in DatePickerAct. Which end of the range it sets is decided by
     * pendingDateButtonId, not by requestCode. The new value is saved with ExportHelper, written
     * on the matching button, and the list is rebuilt if the current mode depends on the dates.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        // Cancelling the picker leaves the range unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;

        // All three date extras must be present, or the result is ignored.
        if (data.hasExtra("to_year")==false || data.hasExtra("to_month") == false || data.hasExtra("to_day") == false)
            return;

        Calendar date = Calendar.getInstance();
        // The seconds are zeroed before the chosen day and time are set below.
        date.set(Calendar.SECOND, 0);
        String dateStr = "";

        // Any value other than from_btn's id, including -1, updates the end of the range.
        if (pendingDateButtonId == R.id.from_btn) {

            date.set(Calendar.YEAR, data.getExtras().getInt("to_year"));
            date.set(Calendar.MONTH, data.getExtras().getInt("to_month"));
            date.set(Calendar.DAY_OF_MONTH, data.getExtras().getInt("to_day"));
            // The start of the range is midnight of the chosen day.
            date.set(Calendar.HOUR_OF_DAY, 0);
            date.set(Calendar.MINUTE, 0);

            fromTimeMillis = date.getTimeInMillis();

            // true marks the start of the range when saving.
            ExportHelper.saveDateRange(activity.getApplicationContext(), true, fromTimeMillis);

            dateStr = String.format(Locale.getDefault(), "%te %tb %tY", date, date, date);

            ((Button) findViewById(R.id.from_btn)).setText(dateStr);

        } else {

            date.set(Calendar.YEAR, data.getExtras().getInt("to_year"));
            date.set(Calendar.MONTH, data.getExtras().getInt("to_month"));
            date.set(Calendar.DAY_OF_MONTH, data.getExtras().getInt("to_day"));
            // The end of the range is 23:56 on the chosen day, so the selection overlap tests
            // include reservations that start on that day.
            date.set(Calendar.HOUR_OF_DAY, 23);
            date.set(Calendar.MINUTE, 56);

            toTimeMillis = date.getTimeInMillis();

            // false marks the end of the range when saving.
            ExportHelper.saveDateRange(activity.getApplicationContext(), false, toTimeMillis);

            dateStr = String.format(Locale.getDefault(), "%te %tb %tY", date, date, date);

            ((Button) findViewById(R.id.to_btn)).setText(dateStr);
        }

        // Customer-group mode is not rebuilt because its list and selection do not use the dates.
        if (mode == modeRsvGroupId)
            showRsvGroupRecipients();
        else if (mode == modeRsvDateId)
            showReservationDateRecipients();
        else if (mode == modeEmployeeId)
            showEmployeeRecipients();
    }

    /**
     * Sets up the theme, the colours, the layout, the database, the message template, the date
     * buttons, the send and cancel buttons, the SMS receiver, the shared layout params and the
     * select-all box, then shows customer-group mode. The show call comes last because it needs
     * handler and the layout params.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Restored so that a picker result arriving after the activity is recreated still updates
        // the right end of the range.
        if (savedInstanceState != null)
            pendingDateButtonId = savedInstanceState.getInt("pendingDateButtonId", -1);

        // Applied before the colours are read and before the content view is set, so both come
        // from the chosen theme.
        ThemeUtils.applyTheme(activity);

        // accentTextColor reads the same attribute as orangeTextColor.
        orangeTextColor = ThemeUtils.getThemeColor(activity, R.attr.textOrangeColor);
        lightPurpleTextColor = ThemeUtils.getThemeColor(activity, R.attr.textLightPurpleColor);
        whiteTextColor = ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor);
        accentTextColor = ThemeUtils.getThemeColor(activity, R.attr.textOrangeColor);

        textColorRow1 = ThemeUtils.getThemeColor(activity, R.attr.textColor_r1);
        textColorRow2 = ThemeUtils.getThemeColor(activity, R.attr.textColor_r2);
        textColorRow3 = ThemeUtils.getThemeColor(activity, R.attr.textColor_r3);
        textColorRow4 = ThemeUtils.getThemeColor(activity, R.attr.textColor_r4);
        textColorRow5 = ThemeUtils.getThemeColor(activity, R.attr.textColor_r5);
        textColorRow6 = ThemeUtils.getThemeColor(activity, R.attr.textColor_r6);

        trdTextColor = ThemeUtils.getThemeColor(activity, R.attr.textColor_trd);

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mass_msg_act);

        // settings is used for single config values below, settingsValues for the whole set.
        settings = new ConfigDatabaseSetup(getApplicationContext());
        settingsValues = ConfigDatabaseSetup.readConfigValues(getApplicationContext());

        dbHelper = new DatabaseHelper2(getApplicationContext());
        // Created on the UI thread, so posts from the show methods run there.
        handler = new Handler();

        settingsValues.getAsString(getResources().getString(R.string.app_cfg_param_bcp_path));

        // wstaw domyślny szablon
        String templateStr = settings.getConfigValue(activity.getString(R.string.appCfg_msgSimpleTemplate));
        // The signature placeholder in the template is replaced with the configured signature.
        templateStr = templateStr.replace(activity.getString(R.string.smsPattern_signature), settings.getConfigValue(activity.getString(R.string.app_cfg_param_sms_sign)));
        // The first-name and name placeholders are removed, because the same text goes to every
        // recipient.
        templateStr = templateStr.replace(activity.getString(R.string.smsPattern_fname), "");
        templateStr = templateStr.replace(activity.getString(R.string.smsPattern_name), "");
        ((EditText) findViewById(R.id.msg_text)).setText(templateStr);

        Calendar date = Calendar.getInstance();

        // true loads the saved start of the range, false below loads the end.
        long millis = ExportHelper.loadDateRange(activity.getApplicationContext(), true);
        date.setTimeInMillis(millis);

        // The loaded value becomes the range start as it was saved, without being moved to
        // midnight.
        fromTimeMillis = millis;

        // Same day, month-name and year format as the reservation rows.
        String dateStr = String.format(Locale.getDefault(), "%te %tb %tY", date, date, date);
        ((Button) findViewById(R.id.from_btn)).setText(dateStr);
        ((Button) findViewById(R.id.from_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar date = Calendar.getInstance();
                date.setTimeInMillis(fromTimeMillis);


                // Recorded before launching the picker so that onActivityResult knows which end
                // the result belongs to.
                pendingDateButtonId = view.getId();

                // The picker receives the button id as "svi" and the current start date as y, m
                // and d, with m on Calendar's zero-based scale.
                Intent intent = new Intent(activity.getApplicationContext(), DatePickerAct.class);
                intent.putExtra("svi", R.id.from_btn);

                intent.putExtra("y", date.get(Calendar.YEAR));
                intent.putExtra("m", date.get(Calendar.MONTH));
                intent.putExtra("d", date.get(Calendar.DAY_OF_MONTH));
                // The request code comes from a shared resource; onActivityResult does not compare
                // it.
                activity.startActivityForResult(intent, activity.getApplicationContext().getResources().getInteger(R.integer.SEARCH_RESERVATIONS_ACTIVITY_ID));

            }
        });

        // Loads the saved end of the range into the same Calendar for the to button.
        millis = ExportHelper.loadDateRange(activity.getApplicationContext(), false);
        date.setTimeInMillis(millis);
        dateStr = String.format(Locale.getDefault(), "%te %tb %tY", date, date, date);
        ((Button) findViewById(R.id.to_btn)).setText(dateStr);

        // The loaded value becomes the range end as it was saved.
        toTimeMillis = millis;
        ((Button) findViewById(R.id.to_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar date = Calendar.getInstance();
                date.setTimeInMillis(toTimeMillis);

                // Recorded so the result sets the end of the range.
                pendingDateButtonId = view.getId();

                Intent intent = new Intent(activity.getApplicationContext(), DatePickerAct.class);
                intent.putExtra("svi", R.id.to_btn);

                intent.putExtra("y", date.get(Calendar.YEAR));
                intent.putExtra("m", date.get(Calendar.MONTH));
                intent.putExtra("d", date.get(Calendar.DAY_OF_MONTH));
                // Same request code as the from button; pendingDateButtonId tells the two results
                // apart.
                activity.startActivityForResult(intent, activity.getApplicationContext().getResources().getInteger(R.integer.SEARCH_RESERVATIONS_ACTIVITY_ID));

            }
        });


        ((Button) findViewById(R.id.to_mode_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog reports the chosen option through modeMenuCallback.
                MessageTargetDialog.showTargetDialog(activity, view, activity.getString(R.string.app_options_label_text), modeMenuCallback);
            }
        });

        ((TextView) findViewById(R.id.msgsnum_tv)).setText("0");


        // Sends only when the device can send SMS and both a recipient count and a message are
        // present; otherwise it shows a dialog and returns.
        findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without SMS capability the user gets a warning and nothing is sent.
                if (LicenseChecker.hasSmsCapability(activity) == false) {


                    AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                    alertDialog.setTitle("!");
                    alertDialog.setMessage(activity.getString(R.string.text_noGsm_warn));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.text_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                    alertDialog.show();
                    return;
                }



                // Each condition alone blocks sending. The count label check also catches a list
                // left over from a previous mode after a rebuild has reset the label to 0.
                if (selectedRecipientIds == null || selectedRecipientIds.size() == 0
                        || Integer.parseInt(((TextView)findViewById(R.id.msgsnum_tv)).getText().toString()) == 0
                        || ((EditText) activity.findViewById(R.id.msg_text)).getText().toString().trim().length() == 0){
                    AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                    alertDialog.setMessage(activity.getString(R.string.text_setMsgAndTargets));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.text_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                    alertDialog.show();
                    return;
                }


                // The send result is not used here.
                sendToSelectedRecipients();

            }//end onclick()

        });

        ((ImageButton) findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ends the screen with RESULT_CANCELED and an empty intent.
                setResult(Activity.RESULT_CANCELED, new Intent());
                finish();


            }//end onclick()

        });

        // RESULT_OK maps to 0 and any other result code to 1, kept in smsSendResult.
        smsSentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent){

                boolean sendResult = getResultCode() == Activity.RESULT_OK;
                smsSendResult = new Integer(sendResult ? 0 : 1);

            }

        };
        // Registered for the "SMS_SENT" action and paired with unregisterReceiver in onDestroy.
        // From API 33 a dynamic receiver must say whether other apps may reach it (API 34 throws
        // without); the sent reports come from this app's own PendingIntent.
        if (android.os.Build.VERSION.SDK_INT >= 33)
            registerReceiver(smsSentReceiver, new IntentFilter(smsSentAction), Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(smsSentReceiver, new IntentFilter(smsSentAction));


        // Fills the rest of the label row; used for the name labels in the group and employee
        // modes.
        fullLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        fullLayoutParams.setMargins(0,0,0,0);
        fullLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        // Reservation labels wrap their width and fill the row height, so they sit side by side
        // and stay vertically centred.
        textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        textLayoutParams.setMargins(0,0,0,0);
        textLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        // Checkbox rows and label rows both take edit_text_height as their height, so row i of
        // each column lines up across the two columns.
        rowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) ((int) getResources().getDimensionPixelSize(R.dimen.edit_text_height)*1f));
        rowLayoutParams.setMargins(0,0,getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),0);
        rowLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        rowContentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) ((int) getResources().getDimensionPixelSize(R.dimen.edit_text_height)*1f));
        rowContentParams.setMargins(0,0,0,0);
        rowContentParams.gravity = Gravity.CENTER_VERTICAL;

        // Width 1 px for the spacer checkbox in every label row.
        spacerLayoutParams = new LinearLayout.LayoutParams(1,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        spacerLayoutParams.setMargins(0,0,0,0);
        spacerLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        // Fixed-size colour box with a small left margin and a wider right margin before the date
        // label.
        colorBoxLayoutParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.grpColorBox_w),
                getResources().getDimensionPixelSize(R.dimen.grpColorBox_h));
        colorBoxLayoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
                0,
                getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV)*2,
                0);
        colorBoxLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        // Wraps the checkbox and centres it vertically in its row.
        checkBoxRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        checkBoxRowParams.gravity = Gravity.CENTER_VERTICAL;
        checkBoxRowParams.setMargins((int)(getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding)*0.73f),
                0,
                0,
                0);

        ((CheckBox)activity.findViewById(R.id.all_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            // Sets every row's RecipientCheckBox to the state of all_cb with the flag off, so the
            // rows do not each recount. The last row alone triggers one recount. With 3 rows and
            // all_cb ticked, rows 0 and 1 are set silently; row 2 is first set to unticked, the
            // flag is turned on, and row 2 is then ticked, which runs its listener once.
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean checked){

                // Ignores the programmatic clears made by the row listeners and the show methods.
                if (selectionListenerEnabled == false)
                    return;

                selectionListenerEnabled = false;

                // The count is taken from the checkbox column; each row holds one
                // RecipientCheckBox.
                int rows = ((LinearLayout)findViewById(R.id.cb_rows_ll)).getChildCount();

                for (int i = 0 ; i < rows ; i++){
                    LinearLayout lins = (LinearLayout) ((LinearLayout)findViewById(R.id.cb_rows_ll)).getChildAt(i);
                    for (int j = 0 ; j < lins.getChildCount() ; j++){
                        if (lins.getChildAt(j) instanceof RecipientCheckBox){

                            // przy ostatnim wierszu włącz ponownie obsługę zdarzeń, aby przeliczyć odbiorców
                            if (i == rows - 1){

                                ((RecipientCheckBox)lins.getChildAt(j)).setChecked(!checked);
                                // Because the box was just set to the opposite state, the
                                // setChecked(checked) just below is a real change and fires its
                                // listener with the flag on, so the selection is rebuilt from all
                                // rows at once.
                                selectionListenerEnabled = true;

                            }

                            ((RecipientCheckBox)lins.getChildAt(j)).setChecked(checked);
                        }
                    }
                }

            }


        });


        // Customer-group mode is the starting view.
        showCuGroupRecipients();


    }

    @Override
    protected void onStart(){
        super.onStart();

    }

    /**
     * Saves which date button opened the picker, so that onCreate can restore it after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putInt("pendingDateButtonId", pendingDateButtonId);
    }

}
