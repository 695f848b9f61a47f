/*
 * Edit screen for one service record. onCreate fills the form from the row for the "id" extra, or
 * sets up a blank, enabled form, and wires the three buttons. The buttons write the form back
 * through ServiceDb, delete the row after a confirmation, or cancel. The serviceId field carries
 * the choice between insert and update from onCreate to saveService, with -1 meaning a new row.
 * The database helper opened in onCreate is closed in onDestroy.
 */
package gmin.app.reservations.hr3.free;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;

import app.reservations.ui.ConfirmDialog;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.ServiceDb;
import app.reservations.ui.ThemeUtils;

/**
 * Adds, edits or deletes one service: name, note, default and enabled flags, default duration in
 * minutes and price. Reads "id" (-1 = new service). Returns RESULT_OK after a save or a delete.
 */
public class ServiceEditAct extends Activity {

    private DatabaseHelper2 dbHelper;
    /**
     * Stays -1 for a new service; onCreate also resets it to -1 when the requested row is gone, so
     * saving inserts rather than updates.
     */
    private long serviceId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.service_edit_act);

        dbHelper = new DatabaseHelper2(getApplicationContext());
        serviceId = getIntent().getLongExtra("id", -1);

        // Looked up even for -1; an empty result is what marks a missing row.
        ContentValues cv = ServiceDb.getValuesById(serviceId, this, dbHelper);
        if (serviceId == -1 || cv.size() == 0) {
            // A new service (or one that no longer exists): enabled, nothing to delete.
            serviceId = -1;
            ((CheckBox) findViewById(R.id.enabled_cb)).setChecked(true);
            findViewById(R.id.delete_btn).setVisibility(View.GONE);
        } else {
            ((EditText) findViewById(R.id.name_edit)).setText(cv.getAsString(getString(R.string.tc_srvc_name)));
            ((EditText) findViewById(R.id.note)).setText(cv.getAsString(getString(R.string.tc_srvc_note)));
            ((CheckBox) findViewById(R.id.srvc_default_cb)).setChecked(cv.getAsInteger(getString(R.string.tc_srvc_is_default)) == 1);
            ((CheckBox) findViewById(R.id.enabled_cb)).setChecked(cv.getAsInteger(getString(R.string.tc_srvc_enabled)) == 1);
            // A negative stored duration is shown as an empty field rather than a number.
            int dur = cv.getAsInteger(getString(R.string.tc_srvc_def_dur_mins));
            ((EditText) findViewById(R.id.srvc_dur_edit)).setText(dur < 0 ? "" : "" + dur);
            // Whole prices drop the decimals and others keep two: 12.0 shows as "12" and 12.5 as
            // "12.50".
            double price = cv.getAsDouble(getString(R.string.tc_srvc_price));
            ((EditText) findViewById(R.id.srvc_price_edit)).setText(String.format((price % 1 != 0) ? "%.2f" : "%.0f", price));
        }

        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveService();
            }
        });
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog.showConfirmDialog(v, "", getString(R.string.appt_srvc_deleteQ), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message m) {
                        // Any answer other than the OK button leaves the service untouched and the
                        // screen open.
                        if (m.arg1 != R.id.ok_btn)
                            return false;
                        ServiceDb.deleteById(serviceId, ServiceEditAct.this, dbHelper);
                        setResult(RESULT_OK);
                        finish();
                        return true;
                    }
                }, false);
            }
        });
    }

    /** Writes the form; a service needs a name. Unparsable numbers count as 0. */
    private void saveService() {
        String name = ((EditText) findViewById(R.id.name_edit)).getText().toString().trim();
        // A blank or whitespace-only name keeps the screen open with an error on the field, and
        // nothing is written.
        if (name.isEmpty()) {
            ((EditText) findViewById(R.id.name_edit)).setError(getString(R.string.appt_srvc_name_required));
            return;
        }
        int duration = 0;
        try {
            duration = Integer.parseInt(((EditText) findViewById(R.id.srvc_dur_edit)).getText().toString().trim());
        } catch (NumberFormatException e) {}
        double price = 0;
        try {
            // A comma decimal separator is accepted: "12,5" becomes "12.5" and parses to 12.5.
            price = Double.parseDouble(((EditText) findViewById(R.id.srvc_price_edit)).getText().toString().trim().replace(",", "."));
        } catch (NumberFormatException e) {}

        ContentValues cv = new ContentValues();
        cv.put(getString(R.string.tc_srvc_name), name);
        cv.put(getString(R.string.tc_srvc_note), ((EditText) findViewById(R.id.note)).getText().toString().trim());
        cv.put(getString(R.string.tc_srvc_is_default), ((CheckBox) findViewById(R.id.srvc_default_cb)).isChecked() ? 1 : 0);
        cv.put(getString(R.string.tc_srvc_enabled), ((CheckBox) findViewById(R.id.enabled_cb)).isChecked() ? 1 : 0);
        cv.put(getString(R.string.tc_srvc_def_dur_mins), duration);
        cv.put(getString(R.string.tc_srvc_price), price);

        // serviceId decides between inserting a new row and updating the loaded one.
        if (serviceId == -1)
            ServiceDb.insert(cv, this, dbHelper);
        else
            ServiceDb.update2(serviceId, cv, this, dbHelper);
        // Saves and deletes both report RESULT_OK, so the caller cannot tell them apart by the
        // result code.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The helper is created in onCreate; the null check covers a destroy that comes before
        // that point.
        if (dbHelper != null)
            dbHelper.close();
        super.onDestroy();
    }
}
