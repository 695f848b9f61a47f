/*
 * Lets the user tick employees and choose a from/to date range, then builds an HTML absence report
 * for them in the background. onCreate applies the dialog theme and layout, then initControls
 * fills the employee checklist and restores the period from shared preferences, creating defaults
 * when none are stored. The date buttons open DatePickerAct with request codes 17415 and 17416,
 * and onActivityResult writes the picked day into fromMillis or toMillis, stores it, and enables
 * OK only while the start is not after the end. OK needs at least one ticked employee and a grant
 * checked through ActivityResultReader. SaveReportTask then disables the controls, passes the
 * shared selectedEmployeeIds, fromMillis and toMillis to HtmlReports.exportAbsenceReport, and
 * re-enables the controls afterwards.
 */
package gmin.app.reservations.hr3.free.rpt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import gmin.app.reservations.hr3.free.DatePickerAct;
import gmin.app.reservations.hr3.free.R;

import java.util.ArrayList;
import java.util.Calendar;

import storage.ActivityResultReader;

import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.DateFormatter;
import app.reservations.ui.EmployeeRecord;
import app.reservations.ui.EmployeeTable;
import app.reservations.ui.ThemeUtils;
import report.HtmlReports;

//***********************************************************************************
/** Dialog za izbor zaposlenih i perioda izveštaja.
 */
public class SelEmpl4absrptDlg extends Activity
{	Activity activity = this; // Ova aktivnost.
	/**
	 * The three date fields are set in onCreate from the intent extras "y", "m" and "d", or from
	 * the current date when the year extra is missing; the month is zero-based, as in
	 * Calendar.MONTH.
	 */
	int selectedYear;		   // Godina iz intenta.
	int selectedMonth;		   // Mesec  iz intenta.
	int selectedDay;		   // Dan    iz intenta.
	/**
	 * Stays -1 until initControls runs; afterwards it holds the period start at 00:00:00 of the
	 * chosen day and mirrors the stored preference value.
	 */
	long fromMillis	= -1;		// Poèetni datum perioda u milisekundima.
	/**
	 * Holds the period end at 23:59:00 of the chosen day, so a one-day period with equal dates
	 * still has fromMillis below toMillis.
	 */
	long toMillis	= -1;		// Krajnji datum perioda u milisekundima.
	/**
	 * Rebuilt from the checkboxes on every check change; read by the OK handler and by
	 * SaveReportTask on its background thread.
	 */
	ArrayList<Long> selectedEmployeeIds = new ArrayList<Long>();



	//******************************************************************************
	private void setControlsEnabled(boolean p_bEnabled)
	{	float f_fAlpha = (p_bEnabled) ? 1.0f : 0.79f;
		
		// Disabled controls are drawn at alpha 0.79 so they read as inactive; false is passed
		// before a report runs and true in onPostExecute.
		findViewById(R.id.html_from_btn).setEnabled(p_bEnabled);
		findViewById(R.id.html_from_btn).setAlpha(f_fAlpha);
		
		findViewById(R.id.html_to_btn).setEnabled(p_bEnabled);
		findViewById(R.id.html_to_btn).setAlpha(f_fAlpha);

		findViewById(R.id.dlg_cancel_btn).setEnabled(p_bEnabled);
		findViewById(R.id.dlg_cancel_btn).setAlpha(f_fAlpha);
		
		findViewById(R.id.dlg_ok_btn).setEnabled(p_bEnabled);
		findViewById(R.id.dlg_ok_btn).setAlpha(f_fAlpha);

		RelativeLayout	f_layoutRow;
		
		// Only CheckBox children of RelativeLayout rows are switched; the name labels keep their
		// state, and children of other types are skipped.
		for (int iRecNo = 0; iRecNo < ((LinearLayout)findViewById(R.id.html_items_dialog1)).getChildCount(); iRecNo++)
		{	if (((LinearLayout)findViewById(R.id.html_items_dialog1)).getChildAt(iRecNo) instanceof RelativeLayout)
			{	f_layoutRow = (RelativeLayout)((LinearLayout)findViewById(R.id.html_items_dialog1)).getChildAt(iRecNo);
			
				for (int iWidgetNo = 0; iWidgetNo < f_layoutRow.getChildCount(); iWidgetNo++)
				{	if (f_layoutRow.getChildAt(iWidgetNo) instanceof CheckBox) 
						f_layoutRow.getChildAt(iWidgetNo).setEnabled(p_bEnabled);
				}
			}
		}
	}

		
		
	//*************************************************************************************
	/** Puni listu zaposlenih sa poljima za izbor.
	 * 
	 */
	private void loadEmployeeList()
	{	((LinearLayout)findViewById(R.id.html_items_dialog1)).removeAllViews();
	
	// One helper serves the whole list load and is closed after the loop.
	DatabaseHelper2   f_dbHelper		= new DatabaseHelper2(this.activity);
	RelativeLayout   f_layoutRow;
	TextView 			   f_txtOrPrise;	// View u koji se ispisuje ime zaposlenog, tekuæi stavka liste.
	CheckBox 			   f_chkOrPrise;	// Polje za izbor zaposlenog, tekuæi stavka liste.
	RelativeLayout.LayoutParams f_colLoPa;
	LinearLayout.LayoutParams   f_rowLoPa;
	String				   f_sEmployee;	// Ime zaposlenog.
	int 				   f_iResId;	// ID sistemskog resursa za izgled polja za izbor.
	long 				   f_lEmployeeId;
	
	// Looks up the platform's own checkbox drawable by name, so the row checkboxes use the system
	// look whatever theme the dialog has.
	f_iResId = Resources.getSystem().getIdentifier("btn_check", "drawable", "android");

	// listEmployees is evaluated once, before the loop starts, so closing the helper at the end
	// does not cut the iteration short.
	for (EmployeeRecord f_employee : EmployeeTable.listEmployees(-1, this.activity, f_dbHelper))
	{	f_lEmployeeId = f_employee.getId();	
		// The display name is the label column when it is non-empty; otherwise it is the surname
		// followed by the name, with a space only when both are non-empty, e.g. surname "S" and
		// name "N" give "S N".
		f_sEmployee = f_employee.getValues().getAsString(getString(R.string.tc_emp_label));

		// This also covers a missing label column, because getAsString yields null for an absent
		// key.
		if (f_sEmployee == null || f_sEmployee.isEmpty())
		{	f_sEmployee = f_employee.getValues().getAsString(getString(R.string.tc_emp_surname));
			
			if (!f_employee.getValues().getAsString(getString(R.string.tc_emp_name)).isEmpty())
			{		if (!f_sEmployee.isEmpty()) f_sEmployee += " ";
			f_sEmployee += f_employee.getValues().getAsString(getString(R.string.tc_emp_name));
			}
		}
		
		// Employees with no usable name get no row, so they can never be selected.
		if (f_sEmployee == null || f_sEmployee.isEmpty()) continue;
		
		// Zaposleni red.
		f_layoutRow = new RelativeLayout(this.activity);
			
		// Labela sa imenom zaposlenog.
		f_txtOrPrise = new TextView(this.activity);
		// The left padding keeps the name off the row edge; text is single-line and cut with an
		// ellipsis after about 12 ems, so long names cannot push the checkbox out of the row.
		f_txtOrPrise.setPadding(getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0, 0, 0);
		ThemeUtils.setTextViewAppearance(this.activity, f_txtOrPrise, R.style.dataForm_labelStyle);
		f_txtOrPrise.setText(f_sEmployee);
		f_txtOrPrise.setTextColor(ThemeUtils.getThemeColor(this.activity, R.attr.textWhiteColor));
		f_txtOrPrise.setSingleLine(true);
		f_txtOrPrise.setMaxEms(12);
		f_txtOrPrise.setEllipsize(TextUtils.TruncateAt.END);
		f_txtOrPrise.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		f_layoutRow.addView(f_txtOrPrise);

		// After addView the parent has given the label RelativeLayout.LayoutParams, which makes
		// this cast valid. The rules pin the label to the left, and the checkbox gets the matching
		// rules on the right.
		f_colLoPa = (RelativeLayout.LayoutParams)f_txtOrPrise.getLayoutParams();
		f_colLoPa.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		f_colLoPa.addRule(RelativeLayout.CENTER_VERTICAL);
		f_txtOrPrise.setLayoutParams(f_colLoPa);
			
		// Polje za izbor zaposlenog.
		f_chkOrPrise = new EmployeeCheckBox(this.activity, f_lEmployeeId);
		// Applies the system drawable found above.
		f_chkOrPrise.setButtonDrawable(f_iResId);
		
		// The listener rescans every row instead of adding or removing one id. This keeps
		// selectedEmployeeIds exactly equal to the ticked boxes, with no duplicates.
		f_chkOrPrise.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{	@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{	RelativeLayout f_layoutRow;
				
				// Clearing first is what stops ids of boxes that were just unticked from staying
				// in the list.
				selectedEmployeeIds.clear();	
			
				for (int iRowNo = 0; iRowNo < ((LinearLayout)findViewById(R.id.html_items_dialog1)).getChildCount(); iRowNo++)
				{	if (((LinearLayout)findViewById(R.id.html_items_dialog1)).getChildAt(iRowNo) instanceof RelativeLayout)
					{	f_layoutRow = (RelativeLayout)((LinearLayout)findViewById(R.id.html_items_dialog1)).getChildAt(iRowNo);
		
						for (int iWidgetNo = 0; iWidgetNo < f_layoutRow.getChildCount(); iWidgetNo++)
						{	if (f_layoutRow.getChildAt(iWidgetNo) instanceof EmployeeCheckBox)
								if (((EmployeeCheckBox)(f_layoutRow.getChildAt(iWidgetNo))).isChecked())
									selectedEmployeeIds.add(((EmployeeCheckBox)(f_layoutRow.getChildAt(iWidgetNo))).getEmployeeId());
						}
					}
				}
				
				// The OK icon shows ic_ok_off while nothing is ticked; the click handler also
				// ignores an empty selection.
				if (selectedEmployeeIds.size() == 0)
					((ImageButton)findViewById(R.id.dlg_ok_btn)).setImageResource(R.drawable.ic_ok_off);
				else{
					((ImageButton)findViewById(R.id.dlg_ok_btn)).setImageResource(R.drawable.ic_ok);
				}
			}
		});
					
		((ImageButton)findViewById(R.id.dlg_ok_btn)).setImageResource(R.drawable.ic_ok_off);
		
		// The checkbox is added after its listener is set; new boxes start unticked, so the icon
		// stays ic_ok_off until a box is ticked.
		f_layoutRow.addView(f_chkOrPrise);
		
		// As with the label, the parent-generated params are reused, with rules that align the
		// checkbox to the right and centre it vertically.
		f_colLoPa = (RelativeLayout.LayoutParams)f_chkOrPrise.getLayoutParams();
		f_colLoPa.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		f_colLoPa.addRule(RelativeLayout.CENTER_VERTICAL);
		f_chkOrPrise.setLayoutParams(f_colLoPa);
		
		// Dodavanje reda u listu.
		f_rowLoPa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		((LinearLayout)findViewById(R.id.html_items_dialog1)).addView(f_layoutRow, f_rowLoPa);
	}
	
	// Closed only after all rows are built, since every record came from the one listEmployees
	// call.
	f_dbHelper.close();	
	}
	

	
	//*********************************************************************************
	/** Postavlja kontrole dijaloga.
	 */
	void initControls()
	{			
	// The list is built first; each row it adds resets the OK icon to ic_ok_off, which matches the
	// empty selection.
	loadEmployeeList();
	
	// Definisanje perioda.
	SharedPreferences 	  f_shPref;
	SharedPreferences.Editor  f_shEditor;
	
	// The preferences file is named after the package and opened with mode 0, private to the app;
	// it keeps the period between dialog openings.
	f_shPref = getSharedPreferences(getPackageName(), 0);
	f_shEditor = f_shPref.edit();
			
	Calendar f_calDate = Calendar.getInstance();
	
	// A missing key reads as 0, and any value that is not positive is treated as "not stored".
	fromMillis = f_shPref.getLong(getString(R.string.appShPref_htmlDlg_from), 0);
	
	// When no start is stored, today at 00:00:00 becomes the start and is saved at once.
	if (fromMillis > 0) f_calDate.setTimeInMillis(fromMillis);
	else
	{	f_calDate.set(Calendar.SECOND, 0);
		f_calDate.set(Calendar.MINUTE, 0);
		f_calDate.set(Calendar.HOUR_OF_DAY, 0);
		
		f_shEditor.putLong(getString(R.string.appShPref_htmlDlg_from), f_calDate.getTimeInMillis()); 
		// commit writes synchronously, so the default exists before the buttons can be used.
		f_shEditor.commit();
		
		fromMillis = f_calDate.getTimeInMillis();
	}
	
	((Button)findViewById(R.id.html_from_btn)).setText(DateFormatter.formatDayMonthYear(this.activity, f_calDate));
	
	// f_calDate still holds the start date here. A missing end is therefore derived from the
	// start, not from today.
	toMillis 	= f_shPref.getLong(getString(R.string.appShPref_htmlDlg_to), 0);
	
	if (toMillis > 0) f_calDate.setTimeInMillis(toMillis);
	else
	{	f_calDate.set(Calendar.SECOND, 0);
		f_calDate.set(Calendar.MINUTE, 59);
		f_calDate.set(Calendar.HOUR_OF_DAY, 23);
		// The default end is the start day plus 30 days at 23:59:00, e.g. a start on day 1 of a
		// 31-day month gives an end on day 31.
		f_calDate.add(Calendar.DAY_OF_MONTH, 30);

		f_shEditor.putLong(getString(R.string.appShPref_htmlDlg_to), f_calDate.getTimeInMillis()); 
		f_shEditor.commit();		
		
		toMillis = f_calDate.getTimeInMillis();
	}
	
	((Button)findViewById(R.id.html_to_btn)).setText(DateFormatter.formatDayMonthYear(this.activity, f_calDate));
	
	
	// Sends the current start as y/m/d with a zero-based month, plus the button id under "svi".
	// Request code 17415 sends the result to the start branch of onActivityResult.
	findViewById(R.id.html_from_btn).setOnClickListener(new View.OnClickListener()
	{	@Override public void onClick(View v)
		{	Intent f_activity = new Intent(activity, DatePickerAct.class);
			f_activity.putExtra("svi", v.getId());	
			
			Calendar f_calDate = Calendar.getInstance();
			f_calDate.setTimeInMillis(fromMillis);
			
			f_activity.putExtra("y", f_calDate.get(Calendar.YEAR));	
			f_activity.putExtra("m", f_calDate.get(Calendar.MONTH));	
			f_activity.putExtra("d", f_calDate.get(Calendar.DAY_OF_MONTH));	
			
			startActivityForResult(f_activity, 17415);
		}
	});

	// Same as the start button, but with the end date and request code 17416.
	findViewById(R.id.html_to_btn).setOnClickListener(new View.OnClickListener()
	{	@Override public void onClick(View v)
		{	Intent f_activity = new Intent(activity, DatePickerAct.class);
			f_activity.putExtra("svi", v.getId());	
			
			Calendar f_calDate = Calendar.getInstance();
			f_calDate.setTimeInMillis(toMillis);
			
			f_activity.putExtra("y", f_calDate.get(Calendar.YEAR));	
			f_activity.putExtra("m", f_calDate.get(Calendar.MONTH));	
			f_activity.putExtra("d", f_calDate.get(Calendar.DAY_OF_MONTH));	
			
			startActivityForResult(f_activity, 17416);
		}
	});	
	

	// Leaves without a result payload; nothing that is stored is undone.
	findViewById(R.id.dlg_cancel_btn).setOnClickListener(new View.OnClickListener()
	{	@Override public void onClick(View v)
		{            
			setResult(RESULT_CANCELED);
			finish();
		}
	});
	
	// Does nothing while no employee is ticked. Without the grant it only asks for one, and
	// onActivityResult handles request code 17032 by clicking OK again once the grant is
	// confirmed.
	findViewById(R.id.dlg_ok_btn).setOnClickListener(new View.OnClickListener()
	{	@Override public void onClick(View v)
		{	if (selectedEmployeeIds == null || selectedEmployeeIds.isEmpty()) return;
			
			ActivityResultReader f_rdr4perm = new ActivityResultReader();

			if (f_rdr4perm.isGranted(activity))
				new SaveReportTask(activity, "...").execute();
			else
				f_rdr4perm.requestGrant(activity);
		}
	});	
}


	
	//**********************************************************************
	/** Rezultat izbora datuma i zahteva za dozvolu.
	 * 
	*/
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{	super.onActivityResult(requestCode, resultCode, intent);

		// A cancelled picker or refused request leaves the dates, preferences and OK state
		// untouched.
		if (resultCode != RESULT_OK) return;
					
		// On a confirmed grant, the backup path is relocated and the controls are disabled before
		// callOnClick re-enters the OK handler, which now starts SaveReportTask.
		if (requestCode == 17032)
		{	ActivityResultReader f_rdr4perm = new ActivityResultReader();
			f_rdr4perm.readResult(this.activity, intent);
	
			if (f_rdr4perm.isGranted(getApplicationContext()))
			{	ConfigDatabaseSetup.relocateBackupPath(getApplicationContext());
				setControlsEnabled(false);
	
				((ImageButton)findViewById(R.id.dlg_ok_btn)).callOnClick();
			}
			// Returning here skips the period check below; a grant result does not change the
			// dates.
			return;
		}
		else
		if (requestCode == 17415)
		{	if (intent != null && intent.getIntExtra("to_year", -1) > 0) 
			{	Calendar f_calDate = Calendar.getInstance();
			    // DatePickerAct answers with to_year, to_month and to_day, and only a positive
			    // year is accepted. The month goes straight into Calendar.set, so it is
			    // zero-based.
			    f_calDate.set(intent.getIntExtra("to_year", -1), intent.getIntExtra("to_month", -1), intent.getIntExtra("to_day", -1));
			    f_calDate.set(Calendar.SECOND, 0);
			    f_calDate.set(Calendar.MINUTE, 0);
			    f_calDate.set(Calendar.HOUR_OF_DAY, 0);
		   
			    // The start is normalised to 00:00:00 and then saved, so it survives the next
			    // opening.
			    fromMillis = f_calDate.getTimeInMillis();
			    
				SharedPreferences 		  f_shPref;
				SharedPreferences.Editor  f_shEditor;
				
				f_shPref = getSharedPreferences(getPackageName(), 0);
				f_shEditor = f_shPref.edit();
		   
				f_shEditor.putLong(getString(R.string.appShPref_htmlDlg_from), f_calDate.getTimeInMillis()); 
				f_shEditor.commit();
			
				((Button)findViewById(R.id.html_from_btn)).setText(DateFormatter.formatDayMonthYear(this.activity, f_calDate));	
			}
		}
		else
		if (requestCode == 17416)
		{	if (intent != null && intent.getIntExtra("to_year", -1) > 0) 
			{	Calendar f_calDate = Calendar.getInstance();
			    // The end is normalised to 23:59:00 so that the whole chosen day lies inside the
			    // period.
			    f_calDate.set(intent.getIntExtra("to_year", -1), intent.getIntExtra("to_month", -1), intent.getIntExtra("to_day", -1));
			    f_calDate.set(Calendar.SECOND, 0);
			    f_calDate.set(Calendar.MINUTE, 59);
			    f_calDate.set(Calendar.HOUR_OF_DAY, 23);
		   
			    toMillis = f_calDate.getTimeInMillis();
			    
				SharedPreferences 		  f_shPref;
				SharedPreferences.Editor  f_shEditor;
				
				f_shPref = getSharedPreferences(getPackageName(), 0);
				f_shEditor = f_shPref.edit();
		   
				// Saved under the end key that initControls reads.
				f_shEditor.putLong(getString(R.string.appShPref_htmlDlg_to), f_calDate.getTimeInMillis()); 
				f_shEditor.commit();
			
		          
				((Button)findViewById(R.id.html_to_btn)).setText(DateFormatter.formatDayMonthYear(this.activity, f_calDate));
			}
		}
		
		// Dugme OK je dostupno samo ako je period ispravan.
		if (fromMillis > toMillis) 
		{	((ImageButton)findViewById(R.id.dlg_ok_btn)).setEnabled(false);							
			((ImageButton)findViewById(R.id.dlg_ok_btn)).setImageAlpha(100);
		}
		else
		{	((ImageButton)findViewById(R.id.dlg_ok_btn)).setEnabled(true);							
			((ImageButton)findViewById(R.id.dlg_ok_btn)).setImageAlpha(255);
		}
	}
	
	
	
	//***********************************************************************************
	/** onCreate(). 
	*/
	@Override protected void onCreate(Bundle savedInstanceState) 
	{	super.onCreate(savedInstanceState);
	
		// The theme is applied before the window feature and content view are set up.
		ThemeUtils.applyDialogTheme(this.activity);
		// requestWindowFeature must come before setContentView; Android throws if features are
		// requested after content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.html_rpt_items_dlg);

		// Datum iz intenta ili tekući datum.
		selectedYear = selectedMonth = selectedDay = -1;
		
		// The date is read only when all three extras are present; otherwise all three fields stay
		// -1.
		if (getIntent() != null && 
				(getIntent().hasExtra("y") && getIntent().hasExtra("m") && getIntent().hasExtra("d")))
		{	selectedYear	= getIntent().getIntExtra("y", -1);
		    selectedMonth	= getIntent().getIntExtra("m", -1);
			selectedDay		= getIntent().getIntExtra("d", -1);
		}
				
		// With no usable year, each field takes its intent extra, or today's value when that extra
		// is absent.
		if (selectedYear == -1)
		{	Calendar f_calDate = Calendar.getInstance();  
					
			selectedYear	= getIntent().getIntExtra("y", f_calDate.get(Calendar.YEAR));
			selectedMonth	= getIntent().getIntExtra("m", f_calDate.get(Calendar.MONTH));
			selectedDay		= getIntent().getIntExtra("d", f_calDate.get(Calendar.DAY_OF_MONTH));
		}
		
		// The layout must already be inflated here, because initControls looks up its views.
		initControls();
	}
	

	
	//*********************************************************************************
	@Override protected void onDestroy() 
	{	super.onDestroy();
	}

	
	
	//*********************************************************************************
	@Override protected void onPause() 
	{	super.onPause();
	}

	
	
	//**********************************************************************************
	@Override protected void onResume() 
	{	super.onResume();
	}
	
	
	
	//**********************************************************************************
	@Override protected void onStart() 
	{	super.onStart();
	}
	
	
	
	//**********************************************************************************
	/** Pozadinski zadatak za izradu izveštaja.
	 */
	class SaveReportTask extends AsyncTask<Void, Void, Integer>
	{ 	String 	   resultMessage = "";
		/**
		 * Set only when report building throws; a non-empty value is shown as a toast in
		 * onPostExecute.
		 */
		String 	   errorMessage = "";
		/**
		 * This field shadows the outer activity field; code that needs the dialog itself uses
		 * SelEmpl4absrptDlg.this.activity.
		 */
		Activity activity;
		String progressMessage;


		/**
		 * message is stored in progressMessage and is not otherwise used in the task.
		 */
		public SaveReportTask(Activity context, String message)
		{ 	this.activity = context;
			this.progressMessage = message;
		}


		//**********************************************************************************
		@Override protected Integer doInBackground(Void... p_nothing) 
		{	DatabaseHelper2 f_dbHelper = new DatabaseHelper2(getApplicationContext());

			new ConfigDatabaseSetup(getApplicationContext());

			// 1 means success; the catch block sets 0.
			Integer f_iResult =  1;

			if (activity != null)
			{	try
				{	Thread.sleep(250);
				
					ActivityResultReader f_rdr4perm = new ActivityResultReader();
					
					// The grant is checked again on the background thread. If it is missing,
					// requestGrant is called from that thread and no report is built.
					if (f_rdr4perm.isGranted(SelEmpl4absrptDlg.this.activity)) 
					{
						// Reads the outer fields while the checkboxes and date buttons are
						// disabled, so the selection and period cannot change during the export.
						HtmlReports.exportAbsenceReport(this.activity, f_dbHelper, selectedEmployeeIds, fromMillis, toMillis);
					}
					else
						f_rdr4perm.requestGrant(SelEmpl4absrptDlg.this.activity);
				} catch (Exception f_ioexc)
				{	errorMessage = this.activity.getString(R.string.text_file_not_saved);
					// Any exception is reported with the same "file not saved" message.
					f_iResult = 0;
				}
			} //if (activity != null)

			// The helper is closed on both paths, because the catch block handles every exception.
			f_dbHelper.close();

			return f_iResult; 
		}
		 
		/**
		 * Controls are re-enabled whatever the outcome, so the dialog never stays locked after a
		 * run.
		 */
		@Override protected void onPostExecute(final Integer success)
		{	setControlsEnabled(true);

			if (!errorMessage.isEmpty())
				Toast.makeText(SelEmpl4absrptDlg.this, errorMessage, Toast.LENGTH_LONG).show();
		}

	 
		/**
		 * Runs on the UI thread before doInBackground. Disabling here stops a second OK click from
		 * starting another export.
		 */
		@Override protected void onPreExecute()
		{	if (activity == null) return;
	 
			setControlsEnabled(false);
		}
	}
	
	
	
	//**********************************************************************************
	@SuppressLint("AppCompatCustomView")
	class EmployeeCheckBox extends CheckBox
	{	private long	employeeId;

		/**
		 * Each checkbox carries its employee id, so the listener maps ticked boxes to ids without
		 * a second lookup.
		 */
		public EmployeeCheckBox(Context context, long p_lEmployeeId)
		{	super(context);

			employeeId = p_lEmployeeId;
		}

		/**
		 * Returns the id stored at construction.
		 */
		public long getEmployeeId()
		{	return employeeId;
		}
	}

}
//*********************************************************************************
