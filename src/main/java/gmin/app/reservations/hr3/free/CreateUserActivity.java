/*
 * Shows a form for creating or editing one customer record, with name, phone, email, address and
 * note fields, a customer group button and a strip of photo thumbnails. onCreate maps the views
 * and wires the listeners. onStart fills a new record from intent extras, then loadUser fills
 * blank fields from the stored row and starts a PhotoLoadTask. handleClick inserts or updates the
 * row, keeps a phonebook contact in step with a checkbox, and reports the id through setResult.
 * Camera, call-log, note and group edits run as child activities that answer in onActivityResult,
 * and popup dialogs answer through Handler.Callback fields that share userId, groupId and
 * phonebookId.
 */
package gmin.app.reservations.hr3.free;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import app.reservations.ui.AdConsentManager;
import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.ConfirmDialog;
import app.reservations.ui.ContactDao;
import app.reservations.ui.CustomerGroupDao;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.FooterAnimator;
import app.reservations.ui.GroupDao;
import app.reservations.ui.GroupSelectDialogs;
import app.reservations.ui.LicenseChecker;
import app.reservations.ui.PermissionHelper;
import app.reservations.ui.PhonebookMatcher;
import app.reservations.ui.PhotoDao;
import app.reservations.ui.PhotoManager;
import app.reservations.ui.PopupDialogs;
import app.reservations.ui.ThemeUtils;
import app.reservations.ui.TrialPeriods;
import app.reservations.ui.WhatsAppHelper;
import app.helpers.DialogHelper;
import app.reservations.dialog.PopupDialog;

public class CreateUserActivity extends Activity {
    /**
     * Id of the record being edited. It equals unknownId for a new record until the ok button
     * inserts the row, and then holds the new row id.
     */
    private long userId;
    private FooterAnimator initHelper;
    /**
     * Read from the "servant_id" extra and handed back unchanged as "servant_db_id" when the
     * screen closes with ok or cancel.
     */
    private long servantId;
    // db params
    private String tableName = null;
    /**
     * Sentinel loaded in onCreate from the UNKNOWN_ID integer resource; every "is this a saved
     * record" check compares userId with it.
     */
    private static long unknownId;
    DatabaseHelper2 dbHelper = null;
    // gui fields
    private EditText firstNameField = null, nameField = null, telNoField = null,
            emailField = null, noteField = null;
    private Button groupButton = null;
    /**
     * -1 means no group chosen yet. onStart and onActivityResult replace it with the default
     * group, and loadUser takes the stored group only while it is still -1, so a group picked on
     * this screen survives a reload.
     */
    private long groupId = -1;
    /**
     * Id of the linked phonebook contact, taken from the stored row by loadUser; only values above
     * 0 count as linked.
     */
    private int phonebookId = -1;
    /**
     * Cleared just before the phone field is focused from code, so the focus listener does not
     * open the number-source popup again. The listener sets it back to true on the next focus
     * change that shows no popup.
     */
    private boolean focusDialogEnabled = true;
    // configuration and information
    private ContentValues appConfig = null;
    // photos
    String photoPath;
    /**
     * Content URI handed to camera apps on API 23 and above. It is revoked and cleared once the
     * camera result arrives.
     */
    Uri photoUri;
    ProgressDialog progressDialog;
    // ads
    private AdView adView;

    /**
     * Supplies the message template and signature that are substituted into SMS and email texts.
     */
    ConfigDatabaseSetup templateHelper;

    /**
     * Create a temporary file for photo, and return it's object
     *
     * @return
     * @throws IOException
     */
    private File createPhotoFile() throws IOException {
        // Each call first deletes every file in the app's external pictures folder, so earlier
        // captures do not pile up. createTempFile then adds a unique part between "photo-" and
        // ".jpg".
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        // delete old files
        if (dir.isDirectory()) {
            for (File f : dir.listFiles()) f.delete();
        }
        // Create an image file name

        File image = File.createTempFile("photo-", ".jpg", dir);

        photoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Looks for another package's service by explicit package and class names taken from string
     * resources. An empty match list means the library is not installed.
     */
    public static boolean isCallLogInstalled(Context ctx) {
        Intent intent = new Intent();
        intent.setClassName(ctx.getString(R.string.libcalllog_pkg), ctx.getString(R.string.libcalllog_clist_srvc));
        List<ResolveInfo> services = ctx.getPackageManager().queryIntentServices(intent, 0);
        boolean isCallLogInstalled = true;
        if (services.size() == 0) {
            isCallLogInstalled = false;
        }
        return isCallLogInstalled;
    }

    private final Activity activity = this;

    /**
     * Receives the button picked in the phone-number popup in msg.arg1. The call-log choice starts
     * the library's list with request code 21092 and passes the theme index as "thi"; the number
     * comes back in onActivityResult. The enter-number choice focuses the phone field and shows
     * the keyboard.
     */
    Handler.Callback phoneNumberCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.arg1 == R.id.from_calllog_btn) {
                // sprawdzić czy istnieje biblioteka CallLogLib
                if (!isCallLogInstalled(activity)) {
                    showCallLogRequired(activity);
                } else { // wywołać intent
                    final Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName(getString(R.string.libcalllog_pkg), getString(R.string.libcalllog_clist_act));
                    intent.putExtra("thi", ThemeUtils.getThemeIndex(activity));
                    startActivityForResult(intent, 21092);
                }
            } else if (msg.arg1 == R.id.enter_number_btn) {
                // here is the magic which shows keyboard
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            // Set before requestFocus so the focus listener takes its else branch
                            // and turns the flag back on instead of showing the popup again.
                            focusDialogEnabled = false; // don't want to show recursive dialog
                            EditText let = findViewById(R.id.tel_no);
                            let.requestFocus();
                            InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            keyboard.toggleSoftInput(1, 0);
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }, 30);
            }
            return false;
        }
    };

    /**
     * Called with the id of the selected group
     */
    Handler.Callback groupCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            long groupId = (long) msg.obj;
            showGroup(groupId);
            return true;
        }
    };


    /**
     * Acts only when the confirm button was pressed and the record exists. It removes the photo
     * rows first, then the phonebook contact, then the user row, and finishes the activity.
     */
    Handler.Callback deleteCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.arg1 != R.id.ok_btn) return false;
            if (userId == unknownId) return false;
            // delete photos
            PhotoDao.deleteForUser(userId, activity, dbHelper);
            // delete user
            DatabaseHelper2 dbHelper = new DatabaseHelper2(getApplicationContext());
            String[] whereArgs = {"" + userId};
            // delete from phonebook ?
            if (LicenseChecker.hasSmsCapability(activity.getApplicationContext()))
                if (appConfig.getAsString(getResources().getString(R.string.app_cfg_param_useGsm)).trim().equals("Y")) {
                    // delete if in phonebook and contact removal was chosen
                    if (phonebookId > 0 && msg.arg2 == 1) {
                        PhonebookMatcher.removeFromPhonebook(activity, phonebookId);
                    }
                }
            dbHelper.getWritableDatabase().delete(tableName, "_id = ?", whereArgs);
            dbHelper.close();
            Intent intent = new Intent();
            // Reports unknownId as the result id, so the caller can tell the record no longer
            // exists.
            intent.putExtra("user_db_id", unknownId);
            setResult(RESULT_OK, intent);
            finish();
            return false;
        }
    };

    /**
     * Created on the main thread along with the activity, so runnables that PhotoLoadTask posts
     * from its worker thread run on the UI thread.
     */
    final Handler uiHandler = new Handler();

    /**
     * Perform the contact action chosen in the popup
     *
     * @param source
     */


    private void performContactAction(View source, PopupWindow popupWnd) {
        popupWnd.dismiss();
        String text2send = "";
        String email = "";
        String tel_no = "";
        String name = "";
        ContentValues values = null;
        switch (source.getId()) {
            case R.id.call_btn:
            case R.id.sms_btn:
                values = ContactDao.getUserValues(userId, activity, dbHelper);
                // No stored row, as for a record that was never saved, so there is nothing to
                // contact.
                if (values == null) return;
                // set message text
                tel_no = values.getAsString(getApplicationContext().getResources().getString(R.string.tc_user_tel_no)).trim();
                text2send = templateHelper.getConfigValue(activity.getString(R.string.appCfg_msgSimpleTemplate))
                        .replace(activity.getString(R.string.smsPattern_fname), ContactDao.formatUserName(activity, dbHelper, userId, 0))
                        .replace(activity.getString(R.string.smsPattern_name), ContactDao.formatUserName(activity, dbHelper, userId, 1))
                        .replace(activity.getString(R.string.smsPattern_signature), templateHelper.getConfigValue(activity.getString(R.string.app_cfg_param_sms_sign)));
                if (source.getId() == R.id.email_btn) {
                    email = values.getAsString(activity.getString(R.string.tc_user_email)).trim();
                    if (email.length() < 4) return;
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    // set recipient
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                            new String[]{email});
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, " ... ?");
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text2send);
                    emailIntent.setType("message/rfc822");
                    startActivity(Intent.createChooser(emailIntent,
                            getResources().getString(R.string.text_email)));
                } else if (source.getId() == R.id.sms_btn) {
                    // A stored number such as "123" (3 characters) stops here and no SMS is sent.
                    if (tel_no.length() < 4) return;
                    LicenseChecker.sendSms(this, tel_no, text2send);
                } else {
                    // call
                    if (tel_no.length() < 4) return;
                    LicenseChecker.dial(this, tel_no);
                }
                break;

            case R.id.whatsapp_btn:
            case R.id.whatsapp_ll:
                values = ContactDao.getUserValues(userId, activity, dbHelper);
                if (values == null) return;
                tel_no = values.getAsString(getApplicationContext().getResources().getString(R.string.tc_user_tel_no)).trim();
                // The name starts with the tc_user_surname value, and the tc_user_name value is
                // appended after a space when the first part is non-empty.
                name = "" + values.getAsString(getString(R.string.tc_user_surname));
                if (!name.isEmpty())
                    name += " " + values.getAsString(getString(R.string.tc_user_name));
                WhatsAppHelper.showWhatsAppDialog(activity, tel_no, name);
                break;
        }

    }

    /**
     * Loads the photo thumbnails of a user in background
     */
    class PhotoLoadTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Text passed to loadThumbnails. loadUser and the camera result pass both name fields
         * joined by a space, and request 21091 passes "".
         */
        String query = "";

        long photoOwnerId = -1;

        public PhotoLoadTask(String q, long owner) {
            this.query = q;
            this.photoOwnerId = owner;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Void... params) {
            uiHandler.post(new Runnable() {
                public void run() {
                    activity.findViewById(R.id.photo_progress).setVisibility(View.VISIBLE);
                }
            });
            PhotoManager pm = new PhotoManager(activity, dbHelper);
            pm.loadThumbnails(uiHandler, progressDialog, (LinearLayout) findViewById(R.id.photo_list), photoOwnerId, query);
            uiHandler.post(new Runnable() {
                public void run() {
                    activity.findViewById(R.id.photo_progress).setVisibility(View.GONE);
                }
            });
            return 0;
        }
    }

    /**
     * Load user details and photo
     */
    private void loadUser(long userId) {
        DatabaseHelper2 dbHelper = new DatabaseHelper2(getApplicationContext());
        String[] fieldNames = {
                BaseColumns._ID,
                getResources().getString(R.string.tc_user_group_id),
                getResources().getString(R.string.tc_user_phonebook_id),
                getResources().getString(R.string.tc_user_name),
                getResources().getString(R.string.tc_user_surname),
                getResources().getString(R.string.tc_user_tel_no),
                getResources().getString(R.string.tc_user_email),
                getResources().getString(R.string.tc_user_address),
                getResources().getString(R.string.tc_user_note)
        };
        String[] whereArgs = {"" + userId};
        Cursor cur = dbHelper.getReadableDatabase().query(tableName, fieldNames,
                "_id = ?", whereArgs, null, null, null, null);
        if (cur != null && cur.moveToFirst()) {
            if (firstNameField.getText().toString().trim().length() == 0)
                firstNameField.setText(cur.getString(cur.getColumnIndex(
                        getResources().getString(R.string.tc_user_surname))));
            if (nameField.getText().toString().trim().length() == 0)
                nameField.setText(cur.getString(cur.getColumnIndex(
                        getResources().getString(R.string.tc_user_name))));
            if (telNoField.getText().toString().trim().length() == 0)
                telNoField.setText(cur.getString(cur.getColumnIndex(
                        getResources().getString(R.string.tc_user_tel_no))));
            if (emailField.getText().toString().trim().length() == 0)
                emailField.setText(cur.getString(cur.getColumnIndex(
                        getResources().getString(R.string.tc_user_email))));
            if (((EditText) findViewById(R.id.address)).getText().toString().trim().length() == 0)
                ((EditText) findViewById(R.id.address)).setText(cur.getString(cur.getColumnIndex(
                        getResources().getString(R.string.tc_user_address))));
            if (noteField.getText().toString().trim().length() == 0)
                noteField.setText(cur.getString(cur.getColumnIndex(
                        getResources().getString(R.string.tc_user_note))));
            Integer intObj = cur.getInt(cur.getColumnIndex(
                    getResources().getString(R.string.tc_user_phonebook_id)));
            // setup add to phone book checkbox
            ((CheckBox) findViewById(R.id.chk_cp_to_phone)).setChecked(false);
            if (intObj != null) {
                phonebookId = intObj;
                if (intObj > 0) {
                    ((CheckBox) findViewById(R.id.chk_cp_to_phone)).setChecked(true);
                }
            }

            if (groupId == -1)
                groupId = cur.getLong(cur.getColumnIndex(
                        getResources().getString(R.string.tc_user_group_id)));
            // Runs whether the group came from this row or was already set on this screen.
            showGroup(groupId);
        }
        if (cur != null) cur.close();
        dbHelper.close();
        // load photos
        new PhotoLoadTask(firstNameField.getText().toString().trim() + " " + nameField.getText().toString().trim(), userId).execute();
    }

    /**
     * Read group info and show it
     *
     * @param groupId
     */
    private void showGroup(long groupId) {
        ContentValues cv = CustomerGroupDao.loadGroup(groupId, activity, dbHelper);
        if (cv == null) return;
        // set logo and name on button
        ((Button) activity.findViewById(R.id.customer_group_sel_btn)).setBackgroundResource(
                CustomerGroupDao.getServantIcon(activity, cv.getAsInteger(activity.getString(R.string.tc_cugrp_const_id))));
        ((Button) activity.findViewById(R.id.customer_group_sel_btn)).setTextColor(
                Color.WHITE
        );
        ((Button) activity.findViewById(R.id.customer_group_sel_btn)).setText(cv.getAsString(activity.getString(R.string.tc_cugrp_name)));
        this.groupId = groupId;
    }

    /**
     * Opens a dialog that tells the user the call-log library is required and links to where it
     * can be obtained.
     */
    public static void showCallLogRequired(Activity activity) {
        DialogHelper.showUrlDialog(activity, "!", activity.getString(R.string.text_CallLogLibRequired), "http://www.vendor.example/apps/CallLogLib");
    }

    /**
     * Copies of the intent extras used to prefill the phone and name fields of a new record.
     */
    private String extraTelNo;
    private String extraName;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The call-log result returns the number in the "cn" extra. A null intent or a missing
        // extra leaves the phone field unchanged.
        if (requestCode == 21092) { // result from call log
            if (data == null) return;
            if (!data.hasExtra("cn")) return;
            telNoField.setText(data.getStringExtra("cn"));
        } else if (requestCode == getResources().getInteger(R.integer.CAMERA_REQUEST_ACTIVITY_ID)) {
            // update photo list
            if (resultCode == RESULT_OK) {
                try {
                    PhotoManager pm = new PhotoManager(activity, dbHelper);
                    // Stores the captured file for the current userId. Any exception is swallowed,
                    // so a failed add leaves the strip as it was.
                    pm.addPhoto(activity, userId, photoPath);
                    // onStart's loader may have read the rows before this photo was stored, so the
                    // strip is loaded again, queued after that loader
                    new PhotoLoadTask(firstNameField.getText().toString().trim() + " " + nameField.getText().toString().trim(), userId).execute();
                } catch (Exception e) {
                    // photo not added
                }
            }
            // cleanup
            if (photoUri != null)
                getApplicationContext().revokeUriPermission(photoUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            photoPath = null;
            photoUri = null;

        } else if (requestCode == 21091) {
            try {
                // Reloads thumbnails with an empty query after request 21091, queued after
                // onStart's loader so their posts don't interleave.
                new PhotoLoadTask("", userId).execute();
            } catch (Exception e) {
            }
        } else if (requestCode == getResources().getInteger(R.integer.EDIT_TEXT_ACTIVITY_ID) && resultCode == RESULT_OK) {
            // update note
            if (data.getStringExtra("dcn").equals(activity.getString(R.string.tc_user_note))) {
                new Handler().post(new Runnable() {
                    public void run() {
                        ((EditText) findViewById(R.id.note)).setText(data.getStringExtra("t"));
                    }
                });


            }
        } else                      // refresh the selected group
        {
            // Covers every other request, such as the return from the group editor started by
            // edit_cu_group_btn. The group is shown again, falling back to the default group when
            // none was chosen.
            if (groupId == -1)
                groupId = GroupDao.getDefaultGroupId(getApplicationContext());
            showGroup(groupId);
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // theme
        ThemeUtils.applyTheme(this);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_user);
        if (!TrialPeriods.hasFreeAccess(activity)) {
            AdConsentManager consentManager = new AdConsentManager();

            adView = (AdView) findViewById(R.id.adView);
            adView.loadAd(consentManager.createAdRequest(activity));

            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        } else
            findViewById(R.id.adView).setVisibility(View.GONE);

        photoPath = null;
        photoUri = null;
        this.templateHelper = new ConfigDatabaseSetup(getApplicationContext());
        // read params
        appConfig = ConfigDatabaseSetup.readConfigValues(getApplicationContext());
        dbHelper = new DatabaseHelper2(activity);
        // progress dialog

        progressDialog = new ProgressDialog(activity);
        // Set Message
        progressDialog.setMessage(activity.getString(R.string.text_Wait));
        progressDialog.setCancelable(false);
        // fields mapping
        firstNameField = (EditText) findViewById(R.id.first_name);
        nameField = (EditText) findViewById(R.id.name);
        telNoField = (EditText) findViewById(R.id.tel_no);
        emailField = (EditText) findViewById(R.id.email);
        noteField = (EditText) findViewById(R.id.note);
        groupButton = (Button) findViewById(R.id.customer_group_sel_btn);
        tableName = getApplicationContext().getResources().getString(R.string.db_tbl_user);
        // Must be set before the extras are read below, because it is their default when the
        // intent has no id.
        unknownId = getApplicationContext().getResources().getInteger(R.integer.UNKNOWN_ID);
        userId = getIntent().getLongExtra("user_db_id", unknownId);

        extraTelNo = "";
        servantId = getIntent().getLongExtra("servant_id", unknownId);

        // click on call sms ?
        findViewById(R.id.callsms_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { // show popup contact options
                showContactMenu(view, "?");
            }
        });

        // click ok
        ((ImageButton) findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                handleClick(view);
            }
        });

        // delete ?
        long user_id = userId;
        ImageButton deleteBtn = findViewById(R.id.delete_btn);
        // An incoming id of -1 hides the delete button. Otherwise the click goes through
        // handleClick, and onStart also disables the button for unknownId.
        if (user_id == -1) { // no delete
            deleteBtn.setVisibility(View.GONE);
        } else {
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    handleClick(view);
                }
            });
        }

        // click cancel
        ((ImageButton) findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                handleClick(view);
            }
        });

        // select group
        groupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupSelectDialogs.showGroupSelectDialog(activity, v, dbHelper, groupCallback);
            }
        });

        // Below API 23 the camera gets a plain file URI. On 23 and above, a pending permission
        // request returns first, and onRequestPermissionsResult clicks this button again once the
        // camera permission comes back. After that the camera app is resolved, the file is created
        // and a FileProvider URI is shared. The result arrives with CAMERA_REQUEST_ACTIVITY_ID.
        findViewById(R.id.add_photo_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent photoIntent;
                // check access rights
                if (Build.VERSION.SDK_INT < 23) {
                    photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    try {
                        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createPhotoFile()));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        return;
                    }
                } else {
                    // A true result means a permission request is still pending, so the capture
                    // waits for the re-click.
                    boolean isPermission = PermissionHelper.requestPermissions(activity, new Handler(), 3);
                    if (true == isPermission)
                        return; // wait for permission

                    photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // No app can take the picture, so the click does nothing.
                    if (photoIntent.resolveActivity(getPackageManager()) == null) {
                        return;
                    }
                    File photoFile = null;
                    try {
                        // create the File where the photo should go
                        photoFile = createPhotoFile();
                    } catch (IOException ex) {
                        // error occurred while creating the File

                        ex.printStackTrace();
                    }

                    if (photoFile == null) {
                        return;
                    }

                    // continue only if the File was successfully created
                    photoUri = FileProvider.getUriForFile(activity,
                            activity.getApplicationContext().getPackageName() + ".provider",
                            photoFile);


                    List<ResolveInfo> resInfoList =
                            activity.getPackageManager()
                                    .queryIntentActivities(photoIntent, PackageManager.MATCH_DEFAULT_ONLY);

                    // Grants read and write on the URI to each activity that can handle the
                    // capture intent, and the flags below add the same grant to the intent itself.
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        activity.grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    photoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                }
                startActivityForResult(photoIntent,
                        getResources().getInteger(R.integer.CAMERA_REQUEST_ACTIVITY_ID));
            }
        });

        // edit cu group
        ((ImageButton) findViewById(R.id.edit_cu_group_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the group editor for the current groupId under the "servant_id" key. On
                // return the fallback branch of onActivityResult shows the group again.
                Intent intent = new Intent(getApplicationContext(), UpdateServantActivity.class);
                intent.putExtra("servant_id", groupId);
                startActivityForResult(intent, getApplicationContext().getResources().getInteger(R.integer.EDIT_SERVANT_ACTIVITY_ID));
            }
        });
        // email button
        ((ImageButton) findViewById(R.id.email_now)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Needs a saved record and an email field of at least 2 characters. The recipient
                // comes from the field, while the names in the text come from ContactDao by
                // userId.
                if (userId == unknownId) // can't send to unknown
                    return;
                if (((EditText) findViewById(R.id.email)).getText().toString().trim().length() < 2)
                    return;

                String sendTo = ((EditText) findViewById(R.id.email)).getText().toString().trim();
                // set message text
                String emailText = templateHelper.getConfigValue(activity.getString(R.string.appCfg_msgSimpleTemplate));
                emailText = emailText.replace(activity.getString(R.string.smsPattern_fname),
                        ContactDao.formatUserName(activity, dbHelper, userId, 0));
                emailText = emailText.replace(activity.getString(R.string.smsPattern_name),
                        ContactDao.formatUserName(activity, dbHelper, userId, 1));
                emailText = emailText.replace(activity.getString(R.string.smsPattern_signature),
                        templateHelper.getConfigValue(activity.getString(R.string.app_cfg_param_sms_sign)));

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // set recipient
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[]{sendTo});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "... ?");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailText);
                emailIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(emailIntent,
                        getResources().getString(R.string.text_email)));

            }
        });

        // on search text
        ((ImageView) findViewById(R.id.ico_search_text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the trimmed note text to SearchTextAct as "tx".
                Intent intent = new Intent(getApplicationContext(), SearchTextAct.class);
                intent.putExtra("tx", ((EditText) findViewById(R.id.note)).getText().toString().trim());
                startActivity(intent);
            }
        });
        // on insert horizontal separator
        ((ImageView) findViewById(R.id.ico_hrsep)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditText) findViewById(R.id.note)).append("\n------\n");
            }
        });
        // on time/date
        ((ImageView) findViewById(R.id.ico_dt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the device's locale date and time formats. The note gets " * date  time *
                // " appended at the cursor end.
                DateFormat df = android.text.format.DateFormat.getDateFormat(activity.getApplicationContext());
                DateFormat tf = android.text.format.DateFormat.getTimeFormat(activity.getApplicationContext());

                ((EditText) findViewById(R.id.note)).append(" * " + df.format(new Date()) + "  " + tf.format(new Date()) + " *  ");
            }
        });
        // add from call log
        telNoField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && focusDialogEnabled) {
                    EditText et = (EditText) v;
                    String sv = et.getText().toString();
                    if (sv == null || sv.isEmpty())
                        ThemeUtils.hideKeyboard(activity, v);
                    else
                        return;
                    PopupDialogs.showActionPopup(activity, phoneNumberCallback,
                            R.layout.phone_number_dlg,
                            new int[]{R.id.from_calllog_btn,
                                    R.id.enter_number_btn
                            }, getString(R.string.text_tel_no),
                            telNoField);
                } else focusDialogEnabled = true;
            }
        });

        initHelper = new FooterAnimator();
        initHelper.setupFooterMenu(activity);
    }

    @Override
    protected void onDestroy() {

        // Hidden rather than dismissed on the way out.
        if (progressDialog != null)
            progressDialog.hide();
        if (adView != null)
            adView.destroy();
        // Closes the shared helper that the callbacks, showGroup and the photo tasks use.
        if (dbHelper != null)
            dbHelper.close();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result of 0 is the path that resumes work. Only a CAMERA entry triggers an action,
        // which re-clicks add_photo_btn so the capture continues without another tap.
        int result = PermissionHelper.onPermissionResult(this, new Handler(), requestCode, permissions, grantResults);
        if (result == 0) {
            // process click
            for (String permission : permissions) {
                if (permission.equals(Manifest.permission.CAMERA)) {
                    findViewById(R.id.add_photo_btn).callOnClick();
                }
            }
        }
    }

    // resume view
    @Override
    protected void onResume() {
        super.onResume();
        if (progressDialog != null)
            progressDialog.hide();
        if (adView != null)
            adView.resume();
    }

    /**
     * Start activity
     */
    @Override
    protected void onStart() {
        super.onStart();

        // set defaults
        if (userId == unknownId) {
            // default user - no delete
            ((ImageButton) findViewById(R.id.delete_btn)).setEnabled(false);

            try {
                if (telNoField.getText().toString().trim().length() == 0) {
                    extraTelNo = getIntent().getStringExtra(getApplicationContext().getResources().getString(R.string.tc_user_tel_no));
                    telNoField.setText(extraTelNo);
                }
            } catch (Exception e) {
            }

            try {
                // The name extra is applied only when both name fields are empty.
                if (firstNameField.getText().toString().trim().length() == 0
                        && nameField.getText().toString().trim().length() == 0) {
                    extraName = getIntent().getStringExtra(getApplicationContext().getResources().getString(R.string.tc_user_name));
                    nameField.setText(extraName);
                }
            } catch (Exception e) {
            }


            if (groupId == -1) { // set default group
                groupId = GroupDao.getDefaultGroupId(getApplicationContext());
                // Without any group a record cannot be filed, so the screen closes before
                // loadUser.
                if (groupId == -1) { // no group available
                    finish();
                    return;
                }
                showGroup(groupId);
            }

        }
        // show user
        loadUser(userId);
    }

    /**
     * Button click handler: on create/update/cancel and others
     */

    public boolean handleClick(View v) {
        Intent intent = new Intent();
        if (v.getId() == R.id.ok_btn) {// done
            // check input
            if (firstNameField.getText().toString().trim().length() < 2 && nameField.getText().toString().trim().length() < 2) {
                return true;
            }
            DatabaseHelper2 dbHelper = new DatabaseHelper2(getApplicationContext());
            ContentValues initialValues = new ContentValues();
            initialValues.clear();
            initialValues.put(getResources().getString(R.string.tc_user_group_id), groupId);
            initialValues.put(getResources().getString(R.string.tc_user_surname), firstNameField.getText().toString().trim());
            initialValues.put(getResources().getString(R.string.tc_user_name), nameField.getText().toString().trim());
            initialValues.put(getResources().getString(R.string.tc_user_tel_no), telNoField.getText().toString().trim());
            initialValues.put(getResources().getString(R.string.tc_user_email), emailField.getText().toString().trim());
            initialValues.put(getResources().getString(R.string.tc_user_address), ((EditText) findViewById(R.id.address)).getText().toString().trim());
            initialValues.put(getResources().getString(R.string.tc_user_note), noteField.getText().toString().trim());
            // add new name to phonebook
            // change only when user is pushed checkbox
            boolean checked = ((CheckBox) findViewById(R.id.chk_cp_to_phone)).isChecked();
            if (checked) { // checked
                // && binds tighter than ||, so a contact is created for a new record, or for a
                // saved one whose phonebookId equals unknownId. A saved record already linked as
                // 12 skips creation and is updated below.
                if (userId != unknownId && phonebookId == unknownId || userId == unknownId) {
                    // requires  permission
                    if (true == PermissionHelper.requestPermissions(this, new Handler(), 1))
                        return true;
                    phonebookId = PhonebookMatcher.createPhonebookEntry(activity,
                            firstNameField.getText().toString().trim(), nameField.getText().toString().trim(),
                            telNoField.getText().toString().trim(),
                            emailField.getText().toString().trim(),
                            ((EditText) findViewById(R.id.address)).getText().toString().trim());
                }
            } else {
                // remove from phonebook only for GSM app
                if (LicenseChecker.hasSmsCapability(activity.getApplicationContext()))
                    if (appConfig.getAsString(getResources().getString(R.string.app_cfg_param_useGsm)).trim().equals("Y")) {
                        // delete if in phonebook
                        if (phonebookId > 0) {
                            // requires  permission
                            if (true == PermissionHelper.requestPermissions(this, new Handler(), 1))
                                return true;

                            PhonebookMatcher.removeFromPhonebook(activity, phonebookId);
                            // Marks the record as unlinked before the phonebook id is written to
                            // the row below.
                            phonebookId = -1;
                        }
                    }
            }
            if (userId != unknownId) { // update user
                String[] whereArgs = {"" + userId};
                // reset phone id
                initialValues.put(getResources().getString(R.string.tc_user_phonebook_id), phonebookId);

                // Keeps an already linked contact in step with the edited fields before the row is
                // updated.
                if (phonebookId > 0) {
                    // if it is already stored, update it
                    PhonebookMatcher.updateInPhonebook(activity, phonebookId,
                            firstNameField.getText().toString().trim(), nameField.getText().toString().trim(),
                            telNoField.getText().toString().trim(),
                            emailField.getText().toString().trim(),
                            ((EditText) findViewById(R.id.address)).getText().toString().trim());
                }
                dbHelper.getWritableDatabase().update(tableName, initialValues, "_id = ?", whereArgs);
            } else {
                // add new user
                userId = dbHelper.getWritableDatabase().insertOrThrow(
                        tableName, null, initialValues);
                String[] whereArgs = {"" + userId};
                initialValues.clear();
                // reset phone id
                initialValues.put(getResources().getString(R.string.tc_user_phonebook_id), phonebookId);
                dbHelper.getWritableDatabase().update(tableName, initialValues, "_id = ?", whereArgs);

                PhotoDao.createForUser(userId, activity, dbHelper);
            }
            dbHelper.close();
            // update params
            intent.putExtra("user_db_id", userId);
            // The names are sent untrimmed, unlike the stored values.
            intent.putExtra(getApplicationContext().getResources().getString(R.string.tc_user_surname), firstNameField.getText().toString());
            intent.putExtra(getApplicationContext().getResources().getString(R.string.tc_user_name), nameField.getText().toString());
            intent.putExtra("servant_db_id", servantId);

            setResult(RESULT_OK, intent);
            finish();
        }
        // cancel
        if (v.getId() == R.id.cancel_btn) {
            // Cancel on a saved record still returns RESULT_OK with its id and names, while cancel
            // on a new record returns RESULT_CANCELED.
            if (userId != unknownId) { // not new user
                intent.putExtra("user_db_id", userId);
                intent.putExtra(getApplicationContext().getResources().getString(R.string.tc_user_surname), firstNameField.getText().toString());
                intent.putExtra(getApplicationContext().getResources().getString(R.string.tc_user_name), nameField.getText().toString());
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED, intent);
            }
            intent.putExtra("servant_db_id", servantId);
            finish();
        }
        // delete?
        if (v.getId() == R.id.delete_btn) {
            if (userId == unknownId) // can't delete unknown
                return true;

            // show confirmation dialog
            if (phonebookId > 0)
                ConfirmDialog.showConfirmDialog(v, "?", "", deleteCallback, true);
            else
                ConfirmDialog.showConfirmDialog(v, "?", "", deleteCallback, false);
        }

        return true;
    }

    // show impulse contact functions menu, when user push call or sms
    public void showContactMenu(View v, final String title) {
        PopupDialog menu = new PopupDialog();
        menu.create(activity, R.layout.cu_list_item_dialog);
        View contentMenu = menu.getContentView();
        final PopupWindow popupWnd = menu.getPopupWindow();
        menu.setTitle(title);
        // enable/disable items
        contentMenu.findViewById(R.id.edit_btn_ll).setVisibility(View.GONE);
        contentMenu.findViewById(R.id.search_btn_ll).setVisibility(View.GONE);
        contentMenu.findViewById(R.id.email_btn_ll).setVisibility(View.GONE);
        contentMenu.findViewById(R.id.timeline_btn_ll).setVisibility(View.GONE);

        // hide and/or disable
        boolean canUseSms = ConfigDatabaseSetup.lookupConfigValue(activity, activity.getString(R.string.app_cfg_param_useGsm)).trim().equals("Y");
        if (canUseSms == false || !LicenseChecker.hasCallCapability(activity)) contentMenu.findViewById(R.id.call_btn_ll).setVisibility(View.GONE);
        if (canUseSms == false || !LicenseChecker.hasSmsCapability(activity)) contentMenu.findViewById(R.id.sms_btn_ll).setVisibility(View.GONE);


        // bit 1: user has a phone number, bit 2: user has an e-mail
        int contactFlags = ContactDao.getContactFlags(userId, activity, dbHelper);


        if ((contactFlags & 2) != 0) {
            ((Button) contentMenu.findViewById(R.id.email_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performContactAction(v, popupWnd);
                }
            });
        } else {
            contentMenu.findViewById(R.id.email_btn_ll).setVisibility(View.GONE);
        }
        if ((appConfig.getAsString(getResources().getString(R.string.app_cfg_param_useGsm)).trim().equals("Y"))
                && ((contactFlags & 1) != 0)) {
            ((Button) contentMenu.findViewById(R.id.sms_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performContactAction(v, popupWnd);
                }
            });

            ((Button) contentMenu.findViewById(R.id.call_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performContactAction(v, popupWnd);
                }
            });
        } else {
            contentMenu.findViewById(R.id.sms_btn_ll).setVisibility(View.GONE);
            contentMenu.findViewById(R.id.call_btn_ll).setVisibility(View.GONE);
        }

        if (WhatsAppHelper.isWhatsAppInstalled(activity) && ((contactFlags & 1) != 0)) {
            contentMenu.findViewById(R.id.whatsapp_ll).setVisibility(View.VISIBLE);
            contentMenu.findViewById(R.id.whatsapp_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performContactAction(v, popupWnd);
                }
            });
        } else {
            contentMenu.findViewById(R.id.whatsapp_ll).setVisibility(View.GONE);
        }
        // if all contact buttons are hidden, do not show menu
        if (contentMenu.findViewById(R.id.sms_btn_ll).getVisibility() != View.VISIBLE
                && contentMenu.findViewById(R.id.call_btn_ll).getVisibility() != View.VISIBLE
                && contentMenu.findViewById(R.id.whatsapp_ll).getVisibility() != View.VISIBLE
        ) return;

        menu.show(activity, v, ThemeUtils.getThemeIndex(activity));
    }
}
