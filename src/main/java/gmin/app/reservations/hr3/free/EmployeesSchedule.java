/*
 * Builds a weekly staff grid with one row per employee and seven day cells from Monday to Sunday,
 * plus a left bar of employee buttons and a header row of weekday names. reloadSchedule rebuilds
 * the whole grid from configuration and the database on every onStart and after any child activity
 * that returns RESULT_OK. An employee button stores that employee in the shared employeeId field
 * and opens a popup menu, whose actions go through onPopupAction and read that field at click
 * time. A day cell, if its weekday is enabled in configuration, opens SetDayPeriodAct for that
 * employee and weekday. dbHelper is opened in onCreate and closed in onDestroy.
 */
package gmin.app.reservations.hr3.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import app.reservations.dialog.PopupDialog;
import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.DayStatusQuery;
import app.reservations.ui.EmployeeRecord;
import app.reservations.ui.EmployeeTable;
import app.reservations.ui.FooterAnimator;
import app.reservations.ui.LicenseChecker;
import app.reservations.ui.ThemeUtils;
import app.reservations.ui.WhatsAppHelper;
import views.DayCellView;

/**
 * The activity field aliases this so anonymous listeners can reach the activity; dbHelper is
 * created in onCreate, before onStart first calls reloadSchedule.
 */
public class EmployeesSchedule extends Activity { Activity activity = this; DatabaseHelper2 dbHelper;

/**
 * Request codes for child activities; onActivityResult ignores the code, so any of them reloads
 * the grid on RESULT_OK.
 */
private final int EDIT_CUSTOMER_ACTIVITY = 23091; 
private final int DAY_PERIOD_ACTIVITY    = 23093; // changes of day period 

/**
 * Set by an employee button just before its menu opens; menu actions read it when clicked, so they
 * act on the last employee tapped. It stays 0 until a button is pressed.
 */
private long employeeId = 0; // current employee
private FooterAnimator syncManager;

/**
 * Each container is emptied before it is refilled, so repeated calls never duplicate views. Order
 * matters: headers, then the left bar, then measuring that bar to align the header, then the cell
 * rows.
 */
private void reloadSchedule(){ LayoutHelper.prepare(activity);
ToolbarHelper.prepare(activity);

ConfigDatabaseSetup cds = new ConfigDatabaseSetup(activity);

          String daysToShow = cds.getConfigValue(getString(R.string.app_cfg_param_show_days));
String timeMinStr   = cds.getConfigValue(getString(R.string.app_cfg_param_show_from_hour));
String timeMaxStr   = cds.getConfigValue(getString(R.string.app_cfg_param_show_to_hour));
          // Only the hour before the first colon is used, so "08:30" gives 8 and "17" gives 17; a
          // value that does not start with an integer makes parseInt throw.
          int timeMin = Integer.parseInt(timeMinStr.split(":")[0].trim()); 
          int timeMax = Integer.parseInt(timeMaxStr.split(":")[0].trim());

// Both the header loop and the row loop index this array with n, so each header sits above the
// cells of the same weekday, with Monday first.
int[] dows = { Calendar.MONDAY,   Calendar.TUESDAY,  Calendar.WEDNESDAY,
               Calendar.THURSDAY, Calendar.FRIDAY,   Calendar.SATURDAY, Calendar.SUNDAY };

((LinearLayout)findViewById(R.id.date_buttons_ll)).removeAllViews();
((LinearLayout)findViewById(R.id.empl_left_bar_ll)).removeAllViews();
((LinearLayout)findViewById(R.id.schedule_rows_tl)).removeAllViews();
((LinearLayout)findViewById(R.id.schedule_rows_tl)).setBackgroundColor(0xFF112233);

TextView tv;

 int cell_width = getResources().getDimensionPixelSize(R.dimen.employeeScheduleCell_width);
int cell_height = getResources().getDimensionPixelSize(R.dimen.employeeScheduleCell_height);

int leftBarWidth = getResources().getDimensionPixelSize(R.dimen.employeeScheduleRowLabel_width);

int hgap = getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingH);
int vgap = getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingH);

((Button)findViewById(R.id.gap_view1)).setWidth(leftBarWidth); // left

//---------------------------------------------------  main layout, one row for each employee
LinearLayout.LayoutParams llp1 = 
    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
    
    // Row margins use the same dimension as the left-bar button margins, and rows and buttons
    // share cell_height, so each button lines up with its row.
    llp1.bottomMargin = hgap; llp1.topMargin = vgap;
//---------------------------------------------------  main layout, each cell that corresponds to every day
LinearLayout.LayoutParams llp2 = 
    new LinearLayout.LayoutParams(cell_width, cell_height);          
    
      // Fixed cell size with a right gap; llp5 uses the same width and right margin so weekday
      // labels line up with the cells below.
      llp2.leftMargin = 0; llp2.rightMargin = hgap;        
//---------------------------------------------------  main layout, a vertical divider View
LinearLayout.LayoutParams llp3 = 
    new LinearLayout.LayoutParams(1, cell_height);
    
      llp3.leftMargin = 0; llp3.rightMargin = 0; llp3.topMargin = 0; llp3.bottomMargin = 0;
//---------------------------------------------------  main layout, left side, employees' buttons
LinearLayout.LayoutParams llp4 = 
    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cell_height);	
    
      llp4.bottomMargin = vgap; llp4.topMargin = vgap;
      
//---------------------------------------------------  main layout, top, weekdays' labels
LinearLayout.LayoutParams llp5 = 
    new LinearLayout.LayoutParams(cell_width, LinearLayout.LayoutParams.WRAP_CONTENT);
    
    llp5.leftMargin = 0; llp5.rightMargin = hgap;    
    

// Holds the Calendar weekday constant of the current column.
int d;    // dows[..]  
 
// column headers - week days names
for( int n = 0; n < 7; n++ ){ d = dows[n]; // monday is first (1st column) 

  tv = new TextView(activity); // text view
  
  ThemeUtils.setTextViewAppearance(activity, tv, R.style.dataForm_labelStyle);

  tv.setPadding(1, getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding), 
                1, getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding));
   
  tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL); 
  tv.setSingleLine(); tv.setEllipsize(TextUtils.TruncateAt.END);

  boolean showDay = false;
  // daysToShow is a comma list of day numbers, 1 for Monday to 7 for Sunday, with 0 also meaning
  // Sunday. Trace: "7" becomes 0, then 0+1 equals Calendar.SUNDAY (1); "1" gives 2,
  // Calendar.MONDAY. A value with no digit marks no day, and any item that is not an integer makes
  // parseInt throw.
  if( daysToShow != null && daysToShow.matches(".*[0-9].*") ){
    String[] hours_days_list = daysToShow.split(",");
    obtainDay:  // find a matching day of week
    for( String hour_day : hours_days_list ){ int _d = Integer.parseInt(hour_day.trim());if(_d==7)_d=0;
      if( (_d+1) == d ){showDay = true; break obtainDay;}
    } // scan for a day representation
  }
  
   // Unmarked days get a gray label.
   styleDayLabel(tv, d, showDay);

  ((LinearLayout)findViewById(R.id.date_buttons_ll)).addView(tv, llp5); // fill one row of days 
  
 } // week days for the column heads
 
 // Read once and reused for the bar and the rows, so button order and row order match.
 ArrayList<EmployeeRecord> recordList = EmployeeTable.listSummaries(activity, dbHelper);
    // the employees list, for bars and for columns
int recordIx = 0;

//--------------------------------------------------------------------------------------------------- left employee bar
 for(recordIx = 0; recordIx < recordList.size(); recordIx++) { // foreach employee
 
 // Copied into a final local so the click listener captures this employee's id.
 final long recordId = recordList.get(recordIx).getId();
 
   final Button button = new Button(activity); // for each employee 
              
    ThemeUtils.setTextViewAppearance(activity, button, R.style.dataForm_labelStyle);
  
    button.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.calDaysBarDayBtn));

  button.setTextColor( ThemeUtils.getThemeColor(activity, R.attr.mainCalDaysBarDayBtnTextColor) );  
     
  button.setSingleLine(); 
  // A long name stays on one line and is cut with an ellipsis.
  button.setMaxEms(12); 
  button.setEllipsize(TextUtils.TruncateAt.END );
  
  button.setPadding( getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), // left
                     0,   
                     getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding), 
                     0 ); 
    
  button.setCompoundDrawablesWithIntrinsicBounds( ThemeUtils.getThemeResourceId(activity, R.attr.ic_employee_bw), 0, 0, 0 );
  button.setCompoundDrawablePadding( activity.getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding) );
  
    String text = recordList.get(recordIx).getValues().getAsString(getString(R.string.tc_emp_label));
    
    // With an empty label the text falls back to surname, a space, then name; surname "Doe" and
    // name "Ann" give "Doe Ann", and an empty surname leaves just the name.
    if( text.isEmpty() ){ // none, get from surname & name
      text = recordList.get(recordIx).getValues().getAsString(getString(R.string.tc_emp_surname));
      if( !text.isEmpty() ) text += " "; 
      text += 
      recordList.get(recordIx).getValues().getAsString(getString(R.string.tc_emp_name));
    }
  
  button.setText( text );
  
  button.setOnClickListener(new OnClickListener() {@Override public void onClick(View view) {

    // Must be set before showEmployeeMenu, since the menu title and every action read employeeId.
    employeeId = recordId;
    
    showEmployeeMenu(button, view);
  
  }});

  ((LinearLayout)findViewById(R.id.empl_left_bar_ll)).addView(button, llp4);
   
 } // foreach employee

// UNSPECIFIED lets the bar take the width of its widest button; the size passed is only a hint, so
// it does not matter that getWidth may still be 0 before layout.
int buttonWSpec = View.MeasureSpec.makeMeasureSpec(findViewById(R.id.empl_left_bar_ll).getWidth(),  View.MeasureSpec.UNSPECIFIED);
int buttonHSpec = View.MeasureSpec.makeMeasureSpec(findViewById(R.id.empl_left_bar_ll).getHeight(), View.MeasureSpec.UNSPECIFIED);
  
findViewById(R.id.empl_left_bar_ll).measure(buttonWSpec, buttonHSpec);

// Replaces the earlier leftBarWidth with the measured width, so the weekday header starts at the
// same x as the first cell column.
findViewById(R.id.gap_view1)
  .getLayoutParams().width = findViewById(R.id.empl_left_bar_ll).getMeasuredWidth();


//             -------------- table rows -- for all employees --
       
for(recordIx = 0; recordIx < recordList.size(); recordIx++) { // foreach employee 

long recordIdCopy = recordList.get(recordIx).getId();

LinearLayout row = new LinearLayout(activity); // an employee-row

row.setOrientation(LinearLayout.HORIZONTAL);


for( int n = 0; n < 7; n++ ){ int dow = dows[n];

 ContentValues dayValues = 
   DayStatusQuery.getDayPeriod(recordIdCopy, dow, activity, dbHelper);
 
// A day is shown as working only if its stored enabled flag is nonzero.
boolean dayPresent = dayValues.getAsInteger(getString(R.string.tc_dp_day_enabled)) != 0;
boolean selectedDay = false;

// Same parse as for the header labels: a weekday missing from daysToShow is drawn as absent even
// when the employee has it enabled.
if( daysToShow != null && daysToShow.matches(".*[0-9].*") ){
  String[] hours_days_list = daysToShow.split(",");
  obtainDay:  // find a matching day of week
  for( String hour_day : hours_days_list ){  int _d = Integer.parseInt(hour_day.trim());if(_d==7)_d=0;
    if( (_d+1) == dow ){selectedDay = true; break obtainDay;}
  } // scan for a day representation
}

if( !selectedDay ) dayPresent = false; // hide this one

// The cell draws the stored from/to period inside the visible range timeMin..timeMax, using the
// three period colors and white, and draws it as absent when dayPresent is false.
TextView cellView =
  
 new DayCellView(activity, cell_width, cell_height, 
		 
  ThemeUtils.getThemeColor(this.activity, R.attr.textColor_dp1),
  ThemeUtils.getThemeColor(this.activity, R.attr.textColor_dp2),
  ThemeUtils.getThemeColor(this.activity, R.attr.textColor_dp3),
  ThemeUtils.getThemeColor(this.activity, R.attr.textWhiteColor),
  dayValues.getAsInteger(getString(R.string.tc_dp_from_hour24)),
  dayValues.getAsInteger(getString(R.string.tc_dp_from_mins)),
  dayValues.getAsInteger(getString(R.string.tc_dp_to_hour24)),
  dayValues.getAsInteger(getString(R.string.tc_dp_to_mins)),
  
  timeMin, timeMax,
  
  dayPresent ); 

   // Only days enabled in configuration get a click handler; other cells stay inert.
   if( selectedDay ){
     
   // Final copies for the listener; cis is always true here because this block runs only for
   // selected days.
   final int weekday = dow; final long empId = recordIdCopy; final boolean cis = selectedDay; 
    
   cellView.setOnClickListener(new OnClickListener(){@Override public void onClick(View v) {
 
      // change day period
      Intent intent = new Intent(activity, SetDayPeriodAct.class);
      
      // Extras: "e" is the employee id, "d" the Calendar weekday constant, "cis" the selected
      // flag.
      intent.putExtra("e", empId);
      intent.putExtra("d", weekday);
      intent.putExtra("cis", cis);

      // On RESULT_OK the result comes back to onActivityResult, which rebuilds the grid.
      startActivityForResult(intent, DAY_PERIOD_ACTIVITY);
      
   }});
 }

 row.addView(cellView, llp2); // a cell to a row

} // TD - each day

((LinearLayout)findViewById(R.id.schedule_rows_tl)).addView(row, llp1); // whole table with rows


} // foreach employee


} // reloadSchedule repaint

/**
 * Gray for a day not shown, red for Sunday, white otherwise; a value that is not a Calendar
 * weekday returns with the text left unset.
 */
private void styleDayLabel(TextView tv, int day, boolean present){

   tv.setTextColor( ThemeUtils.getThemeColor(activity, (!present ? R.attr.textGrayColor : (day != Calendar.SUNDAY ? R.attr.textWhiteColor : R.attr.textRedColor2))) );	  
   
 switch( day ){

 case Calendar.MONDAY:    tv.setText(getText( R.string.text_weekday_Mon )); break;
 case Calendar.TUESDAY:   tv.setText(getText( R.string.text_weekday_Tue )); break;
 case Calendar.WEDNESDAY: tv.setText(getText( R.string.text_weekday_Wed )); break;
 case Calendar.THURSDAY:  tv.setText(getText( R.string.text_weekday_Thu )); break;
 case Calendar.FRIDAY:    tv.setText(getText( R.string.text_weekday_Fri )); break;
 case Calendar.SATURDAY:  tv.setText(getText( R.string.text_weekday_Sat )); break;
 case Calendar.SUNDAY:    tv.setText(getText( R.string.text_weekday_Sun )); break;
 
 default: return;
 
 } // switch
}


/**
 * Dismisses the popup first, then acts on the clicked id. Email and search leave the switch with
 * an intent for startActivity below; every other case does its own work and returns.
 */
public boolean onPopupAction(View view, PopupWindow pw){ pw.dismiss();  

Intent intent = null;

ConfigDatabaseSetup cds = new ConfigDatabaseSetup(activity);
	
 switch( view.getId() ){case R.id.call_btn: case R.id.email_btn: case R.id.sms_btn:{
	
      // Loads the employee stored in employeeId; with no record nothing happens.
      ContentValues ce = EmployeeTable.loadEmployee(employeeId, activity, dbHelper);
     if(ce == null) return true;
     
     String receiver = ce.getAsString(getApplicationContext().getResources()
      .getString(R.string.tc_emp_tel_no)).trim();  
             
     // Fills the configured template by replacing the placeholders with two formatted forms of the
     // name (variants 0 and 1) and the configured signature.
     String message = cds.getConfigValue(activity.getString(R.string.appCfg_msgSimpleTemplate))
      .replace(activity.getString(R.string.smsPattern_fname), EmployeeTable.getFormattedName(activity, dbHelper, employeeId, 0))
      .replace(activity.getString(R.string.smsPattern_name), EmployeeTable.getFormattedName(activity, dbHelper, employeeId, 1)) // name
      .replace(activity.getString(R.string.smsPattern_signature), 
       cds.getConfigValue(activity.getString(R.string.app_cfg_param_sms_sign)));
    
    if( view.getId() == R.id.email_btn ){
    final String to = ce.getAsString(activity.getString(R.string.tc_emp_email)).trim(); 
    // Addresses shorter than four characters count as missing; "" or "a@b" send nothing.
    if(to.length() < 4) return true;
    intent = new Intent(Intent.ACTION_SEND);  
    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ to });
    intent.putExtra(Intent.EXTRA_SUBJECT, " ... ?");  
    intent.putExtra(Intent.EXTRA_TEXT, message);

    // The rfc822 type limits the chooser to mail apps.
    intent.setType("message/rfc822"); 
    intent = Intent.createChooser(intent,
      getResources().getString(R.string.text_email));
    
    break; // .. write an email via installed mail application ..
    }
    // The same four-character check applies to the phone number before sending an SMS.
    if( view.getId() == R.id.sms_btn ){if( receiver.length() < 4 ) return true;
    LicenseChecker.sendSms(this, receiver, message);
    return true;
    }

    // Only call_btn reaches here, so the number is dialled.
    if( receiver.length() < 4 ) return true;
    LicenseChecker.dial(this, receiver);
  }
  return true;

  case R.id.edit_btn: {
   // edit employee data
    intent = new Intent(activity, EditEmployeeAct.class);
    // An existing id here, where the new-record button in onCreate passes -1.
    intent.putExtra("e", employeeId);
    startActivityForResult(intent, EDIT_CUSTOMER_ACTIVITY);
  }
  return true;

  // Both the WhatsApp button and its container take this path.
  case R.id.whatsapp_btn:
  case R.id.whatsapp_ll: {
   // whatsapp
    ContentValues ce = EmployeeTable.loadEmployee(employeeId, activity, dbHelper);
    if(ce == null) return true;
    
    String receiver = ce.getAsString(getApplicationContext().getResources()
      .getString(R.string.tc_emp_tel_no)).trim();
    
    String displayName = 
     EmployeeTable.getDisplayName( // full_name
      employeeId, activity, dbHelper);
    
    WhatsAppHelper.showWhatsAppDialog(
     activity, receiver, displayName);
  }
  return true;
  
  case R.id.search_btn: {
   // find reservations for this employee:
    intent = new Intent(getApplicationContext(), SearchReservationActivity.class);
    // This intent is started by startActivity after the switch.
    intent.putExtra("cid", employeeId);
    break;
  }

  default:
  // Unknown ids do nothing but still report the click as handled.
  return true;

 } // switch

startActivity(intent);
return true;} 

/**
 * Builds the employee popup from a layout, hides the timeline row, shows only the contact actions
 * that the configuration, device and employee record allow, and anchors the popup to the tapped
 * button.
 */
public void showEmployeeMenu(View btnView, final View anchorView){

final PopupDialog pd = new PopupDialog(); // popup window

pd.create(activity, R.layout.cu_list_item_dialog);
final View popupView = pd.getContentView();
final PopupWindow popupWindow = pd.getPopupWindow();

     pd.setTitle( EmployeeTable.getDisplayName( // full_name
               employeeId, activity, dbHelper) );
     
     popupView.findViewById(R.id.timeline_btn_ll).setVisibility(View.GONE);
     
     popupView.findViewById(R.id.edit_btn).setOnClickListener(new OnClickListener(){@Override public void onClick(View v) { onPopupAction(v, popupWindow); }});
     
     // Search has its own listener here and opens the group search with mode "m" set to 1 for this
     // employee.
     popupView.findViewById(R.id.search_btn).setOnClickListener(new OnClickListener(){@Override public void onClick(View v) { 
     
    // find events
     popupWindow.dismiss();
     
     Intent intent = new Intent(activity, SearchGroupReservationActivity.class);
     intent.putExtra("m", 1);
      intent.putExtra("cid", employeeId);
     activity.startActivity(intent);
     
     }});
     popupView.findViewById(R.id.search_btn_ll).setVisibility(View.VISIBLE);

  	  // GSM counts as on only when the config value is exactly "Y" after trimming; "y" counts as
  	  // off.
  	  boolean sm = // GSM portable ?
   ConfigDatabaseSetup.lookupConfigValue(activity, activity
    .getString(R.string.app_cfg_param_useGsm)).trim().equals("Y"); 

 // Call and SMS rows are hidden when GSM is off or the device lacks the capability; the phone-flag
 // check below can hide them as well.
 if( !sm || !LicenseChecker.hasCallCapability(activity) )
   popupView.findViewById(R.id.call_btn_ll).setVisibility(View.GONE);

 if( !sm || !LicenseChecker.hasSmsCapability(activity) )
   popupView.findViewById(R.id.sms_btn_ll).setVisibility(View.GONE);

 // Bit mask: value 1 means a phone number is usable, value 2 an email address. For example, avm 2
 // shows email but hides SMS, call and WhatsApp, and avm 3 allows all.
 int avm = EmployeeTable.contactFlags(employeeId, activity, dbHelper); // contact flags

 if( (avm & 2) != 0 ){ // e-mail
   Button emailButton = ((Button)popupView.findViewById(R.id.email_btn));
 
   emailButton.setOnClickListener(new OnClickListener(){@Override public void onClick(View v) {
     onPopupAction(v, popupWindow);
   }});
  
 } else popupView.findViewById(R.id.email_btn_ll).setVisibility(View.GONE);


 boolean useGsm = // GSM portable ?
  ConfigDatabaseSetup.lookupConfigValue(activity, getString(R.string.app_cfg_param_useGsm)).trim().equals("Y");
 
// Needs GSM on and the phone bit; otherwise SMS and call rows are hidden even if they passed the
// device check above.
if( useGsm && (avm & 1) != 0 ){ // phone

   Button smsButton = ((Button)popupView.findViewById(R.id.sms_btn));
 
   smsButton.setOnClickListener(new OnClickListener(){@Override public void onClick(View v) {
     onPopupAction(v, popupWindow);
   }});
   
   Button callButton = ((Button)popupView.findViewById(R.id.call_btn));
 
   callButton.setOnClickListener(new OnClickListener(){@Override public void onClick(View v) {
     onPopupAction(v, popupWindow);
   }});
   
 } else { 
   popupView.findViewById(R.id.sms_btn_ll).setVisibility(View.GONE);
   popupView.findViewById(R.id.call_btn_ll).setVisibility(View.GONE);
 }
 
  // WhatsApp needs the app installed and the phone bit, but not the GSM setting.
  if( !WhatsAppHelper.isWhatsAppInstalled(activity) ||
     (avm & 1) == 0 ){ 
    popupView.findViewById(R.id.whatsapp_ll).setVisibility(View.GONE);
   
  } else {
  popupView.findViewById(R.id.whatsapp_ll).setVisibility(View.VISIBLE);
  
  Button whatsAppButton = ((Button)popupView.findViewById(R.id.whatsapp_btn));

  whatsAppButton.setOnClickListener(new OnClickListener(){@Override public void onClick(View v) {
    onPopupAction(v, popupWindow);
  }});
 }
 
// Anchored to the employee button and styled with the current theme index.
pd.show( // shows up
   activity, btnView, 
    ThemeUtils.getThemeIndex(activity));
 }
 
@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 super.onActivityResult(requestCode, resultCode, data);
   
    // Cancelled or failed child activities leave the grid as it is.
    if(resultCode != RESULT_OK) return;

 reloadSchedule();

  }	
 
 // called every time the activity is started
 // called when the activity is brought back to the foreground 
 @Override protected void onStart() { super.onStart();

 // Rebuilds on every start, so returning from another screen shows fresh data.
 reloadSchedule(); // repaint the schedule 
  
 } // onStart
	
 @Override protected void onResume() { super.onResume();

 } // onResume

 @Override protected void onPause() { super.onPause();

 
  } // onPause
 

 public @Override boolean onKeyDown(int keyCode, KeyEvent event){ 
  switch(keyCode){

   // Back sets RESULT_OK and finishes, like back_btn; returning true consumes the key.
   case KeyEvent.KEYCODE_BACK: {  setResult(RESULT_OK); 
     finish();
   } return true;

  }	
 
 return   super.onKeyDown(keyCode, event);
  } 
 
 
 @Override protected void onDestroy() { 
  // Closes the helper opened in onCreate.
  if (dbHelper != null) {
   dbHelper.close();
   }
   super.onDestroy();
 } 


 @Override protected void onCreate(Bundle savedInstanceState){ 
  super.onCreate(savedInstanceState);

  // The theme is applied before the layout is inflated so the views pick it up;
  // requestWindowFeature must come before setContentView.
  ThemeUtils.applyTheme(this);
  
  requestWindowFeature(Window.FEATURE_NO_TITLE);
  setContentView(R.layout.employees_schedule_act);

  dbHelper = new DatabaseHelper2( getApplicationContext() );


((ImageButton)findViewById(R.id.new_btn))
  .setOnClickListener(new View.OnClickListener(){ 
    
  @Override public void onClick(View view) {
  
   // create employee
   Intent intent = new Intent(activity, EditEmployeeAct.class);
   // -1 asks the edit screen for a new employee.
   intent.putExtra("e", Long.valueOf(-1)); // new record
   startActivityForResult(intent, EDIT_CUSTOMER_ACTIVITY);
  
  }}); // button handler .. new record
  

((ImageButton)findViewById(R.id.absences_btn))
  .setOnClickListener(new View.OnClickListener(){ @Override public void onClick(View view) { 
    
   Intent intent = new Intent(activity, EmployeeAbsencesAct.class);
   
   // The request code comes from a resource; on RESULT_OK the grid is rebuilt.
   startActivityForResult(intent, getResources().
     getInteger(R.integer.EMPLOYEES_ABSENCE_ACTIVITY_ID));
}});

((ImageButton)findViewById(R.id.back_btn))
  .setOnClickListener(new View.OnClickListener(){ @Override public void onClick(View view) { 
    
setResult(RESULT_OK);
    finish();
  }}); // button handler

  
// Sets up the footer menu for this activity.
syncManager = new FooterAnimator();

 syncManager .setupFooterMenu(activity);
  
 } //onCreate

	
} // main class
