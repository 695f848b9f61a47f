/*
 * Shows the customer list as one tappable row per customer, rebuilt by filterCustomers from
 * UserDao.getAllUserLabels whenever the filter text changes and on start, resume, configuration
 * change and returning from a started activity. Each row holds a group colour box and a
 * CustomerButton carrying the customer id. In normal mode a row tap stores that button in
 * selectedButton and opens an action popup. The popup's buttons go through handleActionClick,
 * which reads selectedButton. When the intent carries "ppm" as true, a row tap instead returns the
 * id as "pid" and finishes.
 */
package gmin.app.reservations.hr3.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import gmin.app.reservations.hr3.free.timeline.ActTimeLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.ContactDao;
import app.reservations.ui.CustomerGroupDao;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.FooterAnimator;
import app.reservations.ui.LicenseChecker;
import app.reservations.ui.PermissionHelper;
import app.reservations.ui.ThemeUtils;
import app.reservations.ui.UserDao;
import app.reservations.ui.WhatsAppHelper;
import app.reservations.dialog.PopupDialog;
import app.reservations.ui.DisplayUtils;
import widget.CustomerButton;

public class CustomersActivity extends Activity {
  private DatabaseHelper2 db = null;
  private ConfigDatabaseSetup configHelper = null;
  /**
   * Static, so every instance shares it; it is reloaded from the config store in each onCreate and
   * later read by the popup to decide whether SMS and call are offered.
   */
  private Handler handler = null; static ContentValues settings;
  LinearLayout customerRowsLayout = null;  AutoCompleteTextView filterInput = null;
  String[] customerRows = null;    Activity activity = this;
  /**
   * True when the caller started this screen only to pick one customer; set from the "ppm" extra
   * and checked on every row tap.
   */
  private boolean pickMode = false;
@Override  
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    ThemeUtils.applyTheme(activity);
    getIntent();

    // Android only accepts a window feature request before setContentView, so this must stay above
    // the next call.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.customers_list);

    // In pick mode the import button is hidden and, further down, gets no click listener, so
    // contacts cannot be imported while picking.
    if(getIntent()!=null && getIntent().hasExtra("ppm")) {
      pickMode = getIntent().getBooleanExtra("ppm", false);
      View import_btn = findViewById(R.id.import_btn);
      import_btn.setVisibility(View.GONE);
    }

    db       = new DatabaseHelper2(getApplicationContext());
    configHelper = new ConfigDatabaseSetup(getApplicationContext());
    settings = ConfigDatabaseSetup.readConfigValues(getApplicationContext());
       setTitle(getApplicationContext().getResources().getString(R.string.app_name) );
    handler = new Handler();
    customerRowsLayout = ((LinearLayout) findViewById(R.id.customerRows_layout));
    filterInput = (AutoCompleteTextView) findViewById(R.id.cu_filter_input);
    filterInput.setHint(getApplicationContext().getResources().getString(R.string.text_name_tel_prompt));

    filterInput.addTextChangedListener(new TextWatcher() {
      @Override public void afterTextChanged(Editable s) {}
      @Override public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
      @Override public void onTextChanged(CharSequence s, int start, int before,int count) {
        // The raw text is passed untrimmed here, while onResume and onConfigurationChanged trim it
        // first.
        filterCustomers(""+s);
      }
    });
    ((ImageButton) findViewById(R.id.add_new_btn)).setOnClickListener(new ImageButton.OnClickListener() {
      public void onClick(View v) {
        Intent new_intent = new Intent(getApplicationContext(), CreateUserActivity.class);
        // An id of -1 opens the user form for a new customer; the result comes back to
        // onActivityResult, which rebuilds the list.
        new_intent.putExtra("user_db_id", -1); 
        startActivityForResult(new_intent, getApplicationContext().getResources().getInteger(R.integer.ADD_USER_ACTIVITY_ID));
      }
    });
    if(pickMode == false) {
      findViewById(R.id.import_btn).setOnClickListener(new Button.OnClickListener() {
        public void onClick(View v) {
          startActivity(new Intent(getApplicationContext(), PhoneContactsListAct.class));
        }
      });
    }
    syncTask = new FooterAnimator();
    syncTask.setupFooterMenu(activity);

  }
  private FooterAnimator syncTask;
  @Override protected void onResume() { 
    super.onResume();
    ContactDao.stub(activity, db);
    // Android calls onResume after onStart and after onActivityResult, so this filtered rebuild
    // replaces the unfiltered ones those methods make and the list matches the text still in the
    // filter box.
    filterCustomers(filterInput != null && filterInput.getEditableText().toString() != null? filterInput.getEditableText().toString().trim() : "");
  }
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);  
    ContactDao.stub(activity, db);
    filterCustomers("");
  }
  @Override protected void onStart() {
    super.onStart();
    ContactDao.stub(activity, db);
    filterCustomers("");
  }
  @Override protected void onStop() {
    super.onStop();
  }
  @Override protected void onDestroy() { 
    super.onDestroy();
    // The helper is opened in onCreate and used by every rebuild and popup, so it is closed only
    // when the activity ends.
    db.close(); 
  }
  @Override public void onConfigurationChanged(Configuration newConfig) {  //from landscape to portrait,...etc 
    super.onConfigurationChanged(newConfig);
    filterCustomers(filterInput != null && filterInput.getEditableText().toString() != null? filterInput.getEditableText().toString().trim() : "");
  }  

  
  /**
   * Throws away all rows and recreates them from the full label list, keeping rows whose fields 1,
   * 2 or 3 contain the pattern ignoring case; each call redoes the database reads.
   */
  private  void filterCustomers(String pattern) {
    LayoutParams btnLysP = new LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT);
    btnLysP.setMargins(0,0,0,0);
    LayoutParams iconLytP = new LayoutParams( 
      getResources().getDimensionPixelSize(R.dimen.grpColorBox_w), 
      getResources().getDimensionPixelSize(R.dimen.grpColorBox_h));
    iconLytP.setMargins(getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding) , 0,
            1*getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV), 0);
    iconLytP.gravity=Gravity.CENTER_VERTICAL;
    // Maps a group id to the drawable used as a row's colour box; looked up with field 4 of each
    // label.
    HashMap<Long, Integer> user_photo_buttons = CustomerGroupDao.mapIconsById(activity, db);
    int customerTxtColor = ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor);
    customerRows = UserDao.getAllUserLabels(getApplicationContext(), db);
    customerRowsLayout.removeAllViews();
    // Usable width is the screen width minus the dialog margin on both sides; it is applied as a
    // minimum row width only when above 100 pixels.
    int w = DisplayUtils.getScreenSize(activity)[0] - 2*(getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin));
    if(customerRows != null){
      String filter = ".*";
      // For pattern "Ab" the filter becomes ".*\QAb\E.*" lowercased to ".*\Qab\E.*"; quoting makes
      // characters such as "+" or "(" match literally, and matches() needs the leading and
      // trailing ".*" to find the text anywhere in a field.
      if(pattern != "") {
        filter = ".*" + Pattern.quote(pattern.toLowerCase()) + ".*";
      }
      for(String userRows: customerRows) { 
        // The pipe sits in a character class because a bare "|" is regex alternation and would not
        // split on the literal separator.
        String[] fields = userRows.split("[|]");
        // Rows with fewer than four fields are skipped because fields 1 to 3 are read without
        // further checks.
        if(fields.length < 4) {
          continue;
        }
        long userId = -1;
        // A non-numeric id leaves userId at -1, and the check below then drops the row.
        try{userId = Long.parseLong(fields[0]);} catch(Exception ignore) {}
        // The anonymous click listener can only capture a final local, so the id is copied here.
        final long rowId = userId;
        if( (userId >= 0)
         && ( fields[1].toLowerCase().matches(filter) 
          || fields[2].toLowerCase().matches(filter)
          || fields[3].toLowerCase().matches(filter) )
        ) {
          LinearLayout rowLayout = new LinearLayout(activity);
          View userColorView = new View(activity);
          userColorView.setClickable(false);
          try {
            // If field 4 is missing, not a number, or has no entry in the map, the exception is
            // swallowed and the colour box keeps no background.
            userColorView.setBackgroundResource( user_photo_buttons.get( Long.parseLong(fields[4].trim() ) ) );
          } catch(Exception ignore) {}
          rowLayout.setOrientation(LinearLayout.HORIZONTAL);
          rowLayout.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.todoRowBackground));
          rowLayout.setOnClickListener(new View.OnClickListener  (){
            @Override
            public void onClick(View v) {
              if(pickMode == false) {
                // The row's children are the colour box and the CustomerButton, so this loop picks
                // the button; it becomes selectedButton, which the popup and handleActionClick
                // read.
                for (int i=0; i<rowLayout.getChildCount(); i++) {
                  if(rowLayout.getChildAt(i) instanceof CustomerButton) {
                    selectedButton = (CustomerButton)rowLayout.getChildAt(i);
                    showCustomerItemMenuPopup(selectedButton);
                    break;
                  }
                }
              }else{  
                // The picked customer's id goes back to the caller under "pid" with RESULT_OK.
                Intent intent = new Intent();intent.putExtra( "pid", rowId); 
                activity.setResult(RESULT_OK, intent);
                activity.finish();
              }
            }
          });
          rowLayout.setPadding(
            activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
            activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
            activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
            activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)
          );
         
          rowLayout.addView(userColorView, iconLytP);
          // For a label "7|aa|bb|cc|3" the text is "aa bb  /  cc"; with a blank field 3 it stays
          // "aa bb".
          String label = fields[1]+" "+fields[2];
          if(fields.length > 3 && ! fields[3].trim().isEmpty()){
            label += "  /  "+fields[3];
          }  
          Button b  = new CustomerButton(getApplicationContext(), rowId);
          ThemeUtils.setTextViewAppearance(activity, b, R.style.dataForm_labelStyle);
          b.setTextColor(customerTxtColor); b.setSingleLine(true);
          b.setGravity(Gravity.CENTER_VERTICAL);
          // highlightMatches must run after setText because it colours the button's current text;
          // the content description "cu_" plus the id labels each row.
          b.setText(label); highlightMatches(b);  b.setContentDescription("cu_"+fields[0]);
          b.setPadding(
             activity.getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding),
             activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
             activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
             activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)
           );

          if(w > 100){
            rowLayout.setMinimumWidth(w);
          }
          rowLayout.addView(b); 
          customerRowsLayout.addView(rowLayout, btnLysP); 
        } 

      }
    } 
    customerRowsLayout.invalidate();
  } 
  /**
   * Colours in green every case-insensitive occurrence of the current filter text inside the
   * button text; filters shorter than two characters after trimming are left uncoloured.
   */
  private void highlightMatches(TextView customerButton){
    Spannable word = new SpannableString(customerButton.getText());
    AutoCompleteTextView txt1 = (AutoCompleteTextView) findViewById(R.id.cu_filter_input);
    String lookFor = txt1.getText().toString(); 
    if ((lookFor == null) || lookFor.isEmpty()) {
      return ;
    }
    int green = ThemeUtils.getThemeColor(activity, R.attr.textGreenColor);
    if(lookFor.trim().length() < 2) {
      return;
    }  
    ArrayList<Integer> fromIndex = new ArrayList<Integer>();fromIndex.clear();int count=0;
    for(int i=0; i<customerButton.getText().length() ;) {
      // i becomes one past the match start, so the next search starts one character later and
      // overlapping matches are also found; with no match indexOf gives -1, i becomes 0 and the
      // else branch moves i to the end to stop the loop.
      i = 1+customerButton.getText().toString().toLowerCase().indexOf(lookFor.toLowerCase(), i) ;
      if(i >= 1) { fromIndex.add(count, new Integer(i-1));
        // Example: text "anna ann" with filter "an" finds index 0 (span 0 to 2), then index 5
        // (span 5 to 7), then none, so two spans are set.
        word.setSpan(new ForegroundColorSpan(green), i-1, lookFor.length() + i-1 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      } else {  i = customerButton.getText().length();
      }
      count++;
    } 
    customerButton.setText(word);
  } 
  
  /**
   * Needs selectedButton already set by a row tap, because the contact flags and every action read
   * its customerId; the anchor must be a TextView since its text becomes the popup title.
   */
  public  void  showCustomerItemMenuPopup( View button){//View for being used as anchor for popup
    final  View anchor = (View) button;
    final  PopupDialog pd = new PopupDialog(); pd.create(activity, R.layout.cu_list_item_dialog);
    final  View popupView = pd.getContentView();
    final  PopupWindow popupWnd = pd.getPopupWindow();
       
    pd.setTitle(((TextView) anchor ).getText().toString());
    
    // Each action dismisses the popup before dispatching, so the popup is closed before a new
    // screen or dialog opens.
    popupView.findViewById(R.id.edit_btn).setOnClickListener(new ImageButton.OnClickListener() { @Override public void onClick(View v) { popupWnd.dismiss(); handleActionClick(v);  } });
    popupView.findViewById(R.id.search_btn).setOnClickListener(new ImageButton.OnClickListener() { @Override public void onClick(View v) { popupWnd.dismiss(); handleActionClick(v);  }});
    popupView.findViewById(R.id.search_btn_ll).setVisibility(View.VISIBLE);
    popupView.findViewById(R.id.timeline_btn).setOnClickListener(new ImageButton.OnClickListener() {@Override public void onClick(View v) {  popupWnd.dismiss(); handleActionClick(v); }});
    // This reads the GSM setting again at popup time, while the check further down uses the
    // settings loaded in onCreate; either one can hide the SMS and call entries.
    String useGSMstr = ConfigDatabaseSetup.lookupConfigValue(activity, activity.getString(R.string.app_cfg_param_useGsm)).trim();
    boolean useGSM =  useGSMstr.equals("Y") ;
    if( ! useGSM || ! LicenseChecker.hasCallCapability(activity)) {
      popupView.findViewById(R.id.call_btn_ll).setVisibility(View.GONE);
    }  
    if( ! useGSM || ! LicenseChecker.hasSmsCapability(activity)) {
      popupView.findViewById(R.id.sms_btn_ll).setVisibility(View.GONE);
    } 
    
    // bit 2: customer has an e-mail address, bit 1: customer has a phone number
    int cFlags = ContactDao.getContactFlags(selectedButton.customerId, activity, db);
    if( (cFlags & 2) != 0 ) {
      popupView.findViewById(R.id.email_btn).setOnClickListener(new Button.OnClickListener() { @Override public void  onClick(View v) {  popupWnd.dismiss(); handleActionClick(v); } });
    } else {
      popupView. findViewById(R.id.email_btn_ll).setVisibility(View.GONE);
    }
    // SMS and call need both the GSM setting and a phone number (flag bit 1); otherwise both
    // entries are hidden even if the capability checks above passed.
    if(!settings.getAsString(getResources().getString(R.string.app_cfg_param_useGsm)).trim().equals("Y") || (cFlags & 1) == 0 ) {
      popupView. findViewById(R.id.sms_btn_ll).setVisibility(View.GONE);
      popupView. findViewById(R.id.call_btn_ll).setVisibility(View.GONE);
    } else {
      popupView.findViewById(R.id.sms_btn).setOnClickListener(new Button.OnClickListener() {@Override public void  onClick(View v) { popupWnd.dismiss();  handleActionClick(v); }});
      popupView.findViewById(R.id.call_btn).setOnClickListener(new Button.OnClickListener() {@Override public void  onClick(View v) {popupWnd.dismiss();   handleActionClick(v); }});
    }
    // WhatsApp is offered only when the app is installed and the customer has a phone number.
    if(WhatsAppHelper.isWhatsAppInstalled(activity) && ((cFlags & 1) != 0) ) {
      popupView.findViewById(R.id.whatsapp_ll).setVisibility(View.VISIBLE);
      popupView.findViewById(R.id.whatsapp_btn).setOnClickListener(new Button.OnClickListener() {@Override public void  onClick(View v) { popupWnd.dismiss();  handleActionClick(v); }});
    }else{
      popupView. findViewById(R.id.whatsapp_ll).setVisibility(View.GONE);
    }
  
    pd.show(activity, anchor,ThemeUtils.getThemeIndex(activity));
  }
  CustomerButton selectedButton = null;
  /**
   * Routes each popup button by view id for the customer in selectedButton; it returns true on
   * every path, including the early returns when no user values are found or the address is too
   * short.
   */
  public  boolean handleActionClick( View actionButton) {//dispatch onClick for each of the buttons..
    String phone = ""; Intent intent; int REQUEST_CODE ;
    switch(actionButton.getId()) {
      case R.id.email_btn:
      case R.id.sms_btn:
      case R.id.call_btn:{
        ContentValues user_vals = ContactDao.getUserValues(selectedButton.customerId, activity, db); if(user_vals == null) { return true; }
        phone = user_vals.getAsString(getApplicationContext().getResources().getString(R.string.tc_user_tel_no)); phone = phone.trim();
        // The message template has its first-name, name and signature placeholders replaced; the
        // name is formatted in mode 0 for the first placeholder and mode 1 for the second.
        String smsText = configHelper.getConfigValue(activity.getString(R.string.appCfg_msgSimpleTemplate))
          .replace(activity.getString(R.string.smsPattern_fname), ContactDao.formatUserName(activity, db, selectedButton.customerId, 0))
          .replace(activity.getString(R.string.smsPattern_name), ContactDao.formatUserName(activity, db, selectedButton.customerId, 1))
          .replace( activity.getString(R.string.smsPattern_signature), configHelper.getConfigValue(activity.getString(R.string.app_cfg_param_sms_sign) ) );
        if(actionButton.getId() == R.id.email_btn) {
          String email = user_vals.getAsString(activity.getString(R.string.tc_user_email));   email = email.trim();
          // Addresses shorter than four characters are treated as absent and nothing is sent.
          if(email.length() < 4) { return true;}
          Intent contact = new Intent(Intent.ACTION_SEND);
          contact.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
          contact.putExtra(Intent.EXTRA_SUBJECT, " ... ?");
          contact.putExtra(Intent.EXTRA_TEXT,smsText);
          // The "message/rfc822" type together with the chooser limits the offered apps to ones
          // that handle e-mail.
          contact.setType("message/rfc822");
          Intent intent2 = Intent.createChooser(contact, getResources().getString(R.string.text_email) );
          startActivity(intent2);
        }else if(actionButton.getId() == R.id.sms_btn) { //SEND SMS (...)
          // As with e-mail, a phone number under four characters skips the SMS; the call branch
          // below applies the same limit.
          if( phone.length() >= 4) {
             LicenseChecker.sendSms(this, phone, smsText );
          }
        }else {//CALL
          if( phone.length() >= 4) {
            LicenseChecker.dial(CustomersActivity.this, phone);
          }
        }
      } 
      break;
      case R.id.whatsapp_ll:
      case R.id.whatsapp_btn:{
        ContentValues user_vals = ContactDao.getUserValues(selectedButton.customerId, activity, db); if(user_vals == null) { return true; }
        phone = user_vals.getAsString(getApplicationContext().getResources().getString(R.string.tc_user_tel_no)); 
        phone = phone.trim();
        // The WhatsApp name is the surname, followed by a space and the first name only when the
        // surname is not empty.
        String userName = ""+user_vals.getAsString(getString(R.string.tc_user_surname));
        if( ! userName.isEmpty( ) ) {
          userName += " "+user_vals.getAsString(getString(R.string.tc_user_name));
        }  
        WhatsAppHelper.showWhatsAppDialog(activity, phone, userName );
      }break;
      case R.id.edit_btn: {
          intent = new Intent(getApplicationContext(), CreateUserActivity.class);
          // Started for a result so that onActivityResult rebuilds the list with any edits.
          intent.putExtra("user_db_id", selectedButton.customerId ); //ID      
          REQUEST_CODE = getApplicationContext().getResources().getInteger(R.integer.ADD_USER_ACTIVITY_ID);
          startActivityForResult(intent, REQUEST_CODE);
      }break;
      case R.id.search_btn: { intent = new Intent(getApplicationContext(), SearchReservationActivity.class);
         intent.putExtra("cid", selectedButton.customerId); //ID
         startActivity(intent);
      }break;
      case R.id.timeline_btn:{ intent = new Intent(activity, ActTimeLine.class);
        intent.putExtra("pi", new Long(selectedButton.customerId) );
        REQUEST_CODE = 19492;
        startActivityForResult(intent, REQUEST_CODE);
      }  

  } 
    return true;

  } 
  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // When the permission helper returns 0 and a customer row was chosen before the request, the
    // click on its button is issued again.
    if (PermissionHelper.onPermissionResult(this, new Handler(), requestCode, permissions, grantResults) == 0  && selectedButton != null  ) {
      selectedButton.performClick();
    }
  }
}
