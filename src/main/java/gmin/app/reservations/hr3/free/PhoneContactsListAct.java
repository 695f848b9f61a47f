/*
 * Reads name and phone rows from the contacts provider's Data table in a single query and merges
 * them per raw contact id. It then removes ids already linked to a customer and shows one CheckBox
 * per remaining contact that has a name. The contacts map and the boxes list are filled by
 * showContacts and read by importChecked, and each box's tag is the key into the map. The list is
 * built either right away or after the permission result, depending on what PermissionHelper
 * reports.
 */
package gmin.app.reservations.hr3.free;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.reservations.ui.ContactDao;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.GroupDao;
import app.reservations.ui.PermissionHelper;
import app.reservations.ui.ThemeUtils;

/**
 * Lists the phone's contacts that are not yet customers; the ticked ones are added as customers
 * of the default group, linked to their phone book entry.
 */
public class PhoneContactsListAct extends Activity {
    private DatabaseHelper2 dbHelper;
    // raw contact id -> {surname, name, phone}
    private final LinkedHashMap<Integer, String[]> contacts = new LinkedHashMap<Integer, String[]>();
    /**
     * Holds exactly the check boxes on screen; importChecked looks only at these.
     */
    private final ArrayList<CheckBox> boxes = new ArrayList<CheckBox>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.phone_contacts_list_act);
        dbHelper = new DatabaseHelper2(getApplicationContext());
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importChecked();
            }
        });
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // When requestPermissions returns false the list is built at once; otherwise building
        // waits for onRequestPermissionsResult.
        if (!PermissionHelper.requestPermissions(this, new Handler(), 1)) showContacts();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any result other than 0 leaves the list empty.
        if (PermissionHelper.onPermissionResult(this, new Handler(), requestCode, permissions, grantResults) == 0)
            showContacts();
    }

    private void showContacts() {
        // Clearing first keeps a second call from duplicating entries or rows.
        contacts.clear();
        boxes.clear();
        LinearLayout list = findViewById(R.id.items_list_ll);
        list.removeAllViews();
        Cursor c = null;
        try {
            // Rows are ordered by display name, and the LinkedHashMap keeps first-seen order, so
            // the list follows that ordering.
            c = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.MIMETYPE,
                            StructuredName.FAMILY_NAME, StructuredName.GIVEN_NAME, Phone.NUMBER},
                    ContactsContract.Data.MIMETYPE + " IN (?,?)",
                    new String[]{StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE},
                    ContactsContract.Data.DISPLAY_NAME);
            while (c != null && c.moveToNext()) {
                int rawId = c.getInt(0);
                String[] row = contacts.get(rawId);
                // The first row seen for a raw id creates a blank surname, name and phone triple
                // that later rows fill in.
                if (row == null) contacts.put(rawId, row = new String[]{"", "", ""});
                if (StructuredName.CONTENT_ITEM_TYPE.equals(c.getString(1))) {
                    // A null surname or given name becomes "" so the string joins below never see
                    // null.
                    row[0] = c.getString(2) == null ? "" : c.getString(2);
                    row[1] = c.getString(3) == null ? "" : c.getString(3);
                } else if (row[2].isEmpty() && c.getString(4) != null) {
                    row[2] = c.getString(4);
                }
            }
        } catch (Exception e) {
        } finally {
            // Closed in finally so the cursor is released even when the query or a read throws;
            // errors themselves are swallowed and whatever was merged so far is shown.
            if (c != null) c.close();
        }
        // customers already linked to an entry are left out
        for (int id : ContactDao.getPhonebookIds(this, dbHelper)) contacts.remove(id);
        for (Integer rawId : contacts.keySet()) {
            String[] row = contacts.get(rawId);
            // A contact with only a phone number and no name gets no row.
            if ((row[0] + row[1]).trim().isEmpty()) continue;
            CheckBox cb = new CheckBox(this);
            // The label is the surname and given name joined by a space, followed by "  /  " and
            // the phone when there is one.
            cb.setText((row[0] + " " + row[1]).trim() + (row[2].isEmpty() ? "" : "  /  " + row[2]));
            // The raw id is kept on the box so importChecked can find the merged row again.
            cb.setTag(rawId);
            boxes.add(cb);
            list.addView(cb);
        }
        if (boxes.isEmpty()) {
            TextView none = new TextView(this);
            none.setText(R.string.cust_no_contacts);
            list.addView(none);
        }
    }

    private void importChecked() {
        // Every imported customer goes into the same default group, looked up once.
        long groupId = GroupDao.getDefaultGroupId(getApplicationContext());
        for (CheckBox cb : boxes) {
            if (!cb.isChecked()) continue;
            int rawId = (Integer) cb.getTag();
            String[] row = contacts.get(rawId);
            ContentValues user = new ContentValues();
            user.put(getString(R.string.tc_user_group_id), groupId);
            // Storing the raw id makes getPhonebookIds exclude this contact the next time the list
            // opens.
            user.put(getString(R.string.tc_user_phonebook_id), rawId);
            user.put(getString(R.string.tc_user_surname), row[0]);
            user.put(getString(R.string.tc_user_name), row[1]);
            user.put(getString(R.string.tc_user_tel_no), row[2]);
            // Fields the phone book does not supply are stored as empty strings.
            user.put(getString(R.string.tc_user_email), "");
            user.put(getString(R.string.tc_user_address), "");
            user.put(getString(R.string.tc_user_note), "");
            ContactDao.insertUser(user, this, dbHelper);
        }
        // RESULT_OK is returned even when nothing was ticked.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // dbHelper may be null if onCreate stopped before creating it.
        if (dbHelper != null) dbHelper.close();
        super.onDestroy();
    }
}
