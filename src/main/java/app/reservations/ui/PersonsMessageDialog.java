/*
 * Shows a popup listing the persons of one reservation and wires each row to an action: dialing,
 * WhatsApp or a timeline screen when accessType is 1, and SMS (msgType 4) or email (msgType 3)
 * when accessType is 2. showPersonsDialog loads the reservation, stores its formatted date in
 * rsvDate through setCalendarFromValues, and builds one row per person whose contact record loads.
 * With several persons in messaging mode the rows hold PersonCheckBoxes. The private helpers walk
 * the same items_list_ll, row and checkbox layout to count the checked persons, join their names
 * or contact fields, and fill the message template in prepareMessage.
 */
package app.reservations.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import gmin.app.reservations.hr3.free.R;
import gmin.app.reservations.hr3.free.timeline.ActTimeLine;

import java.util.ArrayList;
import java.util.Calendar;

import app.reservations.dialog.PopupDialog;
import widget.PersonCheckBox;

public class PersonsMessageDialog {

	/**
	 * Shared across all calls: setCalendarFromValues writes it when a dialog opens and
	 * prepareMessage reads it when a message is sent, so the date comes from the most recently
	 * opened dialog whose reservation loaded.
	 */
	private static String rsvDate = "";

	/**
	 * Joins the email (action 3) or phone number (action 4) of each checked person whose contact
	 * record loads, separated by commas with no spaces; any other action gives an empty string.
	 * Only LinearLayout children of items_list_ll are searched, so the divider Buttons between
	 * rows are skipped. For example, two checked persons with phones 111 and 222 give "111,222".
	 */
	private static String getPersonContacts(final View vi,final Activity activity,DatabaseHelper2 dbh2,final int action) 
	{
	    ContentValues cv;
	    int ch;
	    LinearLayout li;
	    PersonCheckBox cb;
	    String contacts = "";
	    
	    for(int i = 0; i < ((LinearLayout)vi.findViewById(R.id.items_list_ll)).getChildCount(); i++)
	    {
	    	if( !( ((LinearLayout)vi.findViewById(R.id.items_list_ll)).getChildAt( i ) instanceof LinearLayout ) )
	    		continue;
	    	
		    li = (LinearLayout)((LinearLayout)vi.findViewById(R.id.items_list_ll)).getChildAt(i);
		   
		    for(ch = 0; ch < li.getChildCount(); ch ++)
		    {
		    	if( !( li.getChildAt( ch ) instanceof PersonCheckBox ) )
		    		continue;
			    cb = (PersonCheckBox) li.getChildAt(ch);
			    if( cb.isChecked() == false )
			    	continue;
			    
			    cv = ContactDao.getUserValues(cb.personId,activity,dbh2);
			    String fl = "";
			    if(cv != null)
			    {
			    	if( action == 3)
			    		fl = activity.getString(R.string.tc_user_email);
					else if( action == 4)
			    		fl = activity.getString(R.string.tc_user_tel_no);
					else
			    		continue;

			    	if( fl.trim().length() > 0 )
			    	{
			    		if( contacts.length() > 0 )
			    			contacts += ",";
			    		contacts += cv.getAsString(fl);			    	
			    	}
			    }
		    }
	    }
	    return contacts;
	}

	
	/**
	 * Uses the same two-level walk as getPersonContacts, but joins the display names of the
	 * checked persons with ", ", each formatted by ContactDao.formatUserName with the given frmt.
	 * Persons whose contact record does not load are left out. prepareMessage calls it with format
	 * 2 when the reservation has several persons.
	 */
	private static String getPersonNames(final View vi,Context context,DatabaseHelper2 dbh2,int frmt) 
	{
		ContentValues cv;
		int ch;
		LinearLayout li;
		PersonCheckBox cb;
		String names = "";
	    
	    for(int i = 0; i < ((LinearLayout)vi.findViewById(R.id.items_list_ll)).getChildCount(); i++)
	    {
	    	if( ! (((LinearLayout)vi.findViewById(R.id.items_list_ll)).getChildAt( i ) instanceof LinearLayout) )
	    		continue;
	    	
		    li = (LinearLayout)((LinearLayout)vi.findViewById(R.id.items_list_ll)).getChildAt(i);
		    
		    for(ch = 0; ch < li.getChildCount(); ch ++)
		    {
		    	if( ! (li.getChildAt( ch ) instanceof PersonCheckBox) )
		    		continue;
			    cb = (PersonCheckBox) li.getChildAt(ch);
			    if( cb.isChecked() == false )
			    	continue;
			    
		    	cv = ContactDao.getUserValues(cb.personId,context,dbh2);
			    if(cv != null)
			    {
			    	if( names.length() > 0 )
			    		names += ", ";
			    	names += ContactDao.formatUserName(context,dbh2,cb.personId,frmt);
			    }
		    }
	    }
		return names;
	}
	

	/**
	 * Counts checked PersonCheckBoxes whose contact record loads, using the same walk; the OK
	 * handler sends nothing when this is below 1.
	 */
	private static int getCheckedPersons(final View vi, Activity activity, DatabaseHelper2 dbh2) 
	{
		ContentValues cv;
		int ch;
		LinearLayout li;
		PersonCheckBox cb;
		int persons = 0;
	    
	    for(int i = 0; i < ((LinearLayout)vi.findViewById(R.id.items_list_ll)).getChildCount(); i++)
	    {
	    	if( ! (((LinearLayout)vi.findViewById(R.id.items_list_ll)).getChildAt( i ) instanceof LinearLayout) )
	    		continue;
	    	
		    li = (LinearLayout)((LinearLayout)vi.findViewById(R.id.items_list_ll)).getChildAt(i);
		    
		    for(ch = 0; ch < li.getChildCount(); ch ++)
		    {
		    	if( !( li.getChildAt( ch ) instanceof PersonCheckBox ) )
		    		continue;
			    cb = (PersonCheckBox) li.getChildAt(ch);
			    if( cb.isChecked() == false )
			    	continue;
			    
			    cv = ContactDao.getUserValues(cb.personId,activity,dbh2);
			    if(cv != null)
			    	persons ++;
		    }
	    }
		return persons;
	}
	
	/**
	 * Fills the configured message template: the date from rsvDate, duration and employee name
	 * from the reservation values rsv, then the person placeholders and finally the configured
	 * signature. With exactly one person on the reservation, surname and name come separately from
	 * that person's record. With several, the joined names of the checked persons fill the surname
	 * placeholder if the template has one, otherwise the name placeholder, and the other is left
	 * empty. For instance, checked persons A and B with a template holding both placeholders give
	 * "A, B" in the surname slot and nothing in the name slot.
	 */
	private static String prepareMessage(final View vi,final Context context,final ArrayList<Long> persons,ContentValues rsv,DatabaseHelper2 dbh2) 
	{
		String template = ConfigDatabaseSetup.lookupConfigValue(context,context.getString(R.string.appCfg_msgExtTemplate));
		String fname = "";
		String name = "";
		
		// Relies on setCalendarFromValues having set rsvDate for this reservation;
		// showPersonsDialog does so before any listener that calls this method can run.
		template = template.replace(context.getString(R.string.smsPattern_date),rsvDate);
		template = template.replace(context.getString(R.string.smsPattern_duration),DateFormatter.formatDurationText(context,rsv.getAsInteger(context.getString(R.string.tc_rsv_duration))));
		template = template.replace(context.getString(R.string.smsPattern_employee),EmployeeTable.getFormattedName(context,dbh2,
				rsv.getAsLong(context.getString(R.string.tc_rsv_emp_id)),2));
		
		// persons is the reservation's full list, so this branch ignores checkboxes; with one
		// person the rows have no checkboxes anyway.
		if( persons.size() == 1)
		{
			ContentValues tcPerson = ContactDao.getUserValues(persons.get(0),context,dbh2);
			if(tcPerson != null && tcPerson.size() > 0 )
			{
				fname = tcPerson.getAsString(context.getString(R.string.tc_user_surname));
				name = tcPerson.getAsString(context.getString(R.string.tc_user_name));			
			}
		}
		else if(template.contains(context.getString(R.string.smsPattern_fname)))
		{
			fname = getPersonNames(vi,context,dbh2,2);
		}
		else if(template.contains(context.getString(R.string.smsPattern_name)))
		{
			name = getPersonNames(vi,context,dbh2,2);
		}
		
		
		// Whichever of the surname and name placeholders was not filled above is replaced with an
		// empty string, so its pattern text never reaches the recipient.
		template = template.replace(context.getString(R.string.smsPattern_fname),fname);
		template = template.replace(context.getString(R.string.smsPattern_name),name);
		template = template.replace(context.getString(R.string.smsPattern_signature),
				ConfigDatabaseSetup.lookupConfigValue(context,context.getString(R.string.app_cfg_param_sms_sign)));
		
		return template;
	}

	
	/**
	 * Sets c to the reservation's stored year, month, day, hour and minute with seconds zeroed,
	 * and stores the formatted result in rsvDate. The stored month goes straight into
	 * Calendar.set, which counts months from 0, so January must be stored as 0.
	 */
	private static void setCalendarFromValues(Context context,ContentValues cv,Calendar c) 
	{
		c.set(Calendar.SECOND, 0);
		c.set(cv.getAsInteger(context.getString(R.string.tc_rsv_year)),
				cv.getAsInteger(context.getString(R.string.tc_rsv_month)),
				cv.getAsInteger(context.getString(R.string.tc_rsv_day)),
				cv.getAsInteger(context.getString(R.string.tc_rsv_hour)),
				cv.getAsInteger(context.getString(R.string.tc_rsv_minute)));
		PersonsMessageDialog.rsvDate = DateFormatter.formatDateTime(context,c);
		
	}
	
	/**
	 * Builds the person rows for the given reservation and shows the popup at anchor; if the
	 * reservation cannot be loaded it returns without showing anything. accessType chooses between
	 * single-action rows (1) and messaging (2). msgType picks email (3), SMS (4) or the register
	 * variant (5), and wId, the id of the control that opened the dialog, picks the action in mode
	 * 1.
	 */
	public static void showPersonsDialog(final Activity activity, final DatabaseHelper2 dbh2,ConfigDatabaseSetup dbh3
			,final int accessType,final int msgType,final long reservationId,final Handler.Callback callback,final int wId,final View anchor)
	{
		final PopupDialog bpdlg = new PopupDialog();
		bpdlg.create(activity,R.layout.sel_persons4msg_dlg);
		final View dia = bpdlg.getContentView();
		final PopupWindow popupWindow = bpdlg.getPopupWindow();
		((LinearLayout)dia.findViewById(R.id.items_list_ll)).removeAllViews();
		
		final ContentValues cv = ReservationDb.getValuesById(reservationId,activity,dbh2);
		if( cv == null )
		{
			return;
		}
		
		setCalendarFromValues(activity, cv,  Calendar.getInstance());
		
		// In direct-action modes each row acts when tapped, so the OK button is hidden; msgType 5
		// hides it too, in either access type.
		if( accessType == 1 && msgType != 5 )
		{
			bpdlg.setTitle(activity.getString(R.string.text_call));
			dia.findViewById(R.id.ok_btn).setVisibility(View.GONE);
			dia.findViewById(R.id.btns_sc).setBackgroundResource(R.drawable.r_dlg_bg_rbo);
		}
		else
		{
			if( msgType == 3)
			{
				bpdlg.setTitle(activity.getString(R.string.text_email));
				((ImageView)dia.findViewById(R.id.dlg_hdr_ico_iv)).setImageResource(R.drawable.ic_email_cn);
				dia.findViewById(R.id.dlg_hdr_ico_iv).setVisibility(View.VISIBLE);
				
			}
			else if (msgType == 4)
			{
				bpdlg.setTitle(activity.getString(R.string.text_sms));
				((ImageView)dia.findViewById(R.id.dlg_hdr_ico_iv)).setImageResource(ThemeUtils.getThemeResourceId(activity,R.attr.ic_sms_cn));
				dia.findViewById(R.id.dlg_hdr_ico_iv).setVisibility(View.VISIBLE);
				
			}
			else if( msgType == 5)
			{
				bpdlg.setTitle(activity.getString(R.string.text_Register));
				dia.findViewById(R.id.ok_btn).setVisibility(View.GONE);
				dia.findViewById(R.id.btns_sc).setBackgroundResource(R.drawable.r_dlg_bg_rbo);
			}
		}
		// Rows follow the order of the ids parsed from the reservation's persons column; the same
		// list later drives prepareMessage.
		final ArrayList<Long> persons = ReservationDb.parseIds(cv.getAsString(activity.getString(R.string.tc_rsv_persons_list)));
		ContentValues contact = new ContentValues();
		
		// Layout parameters shared by every row: layParams for the row, laySP for the icon, layTV
		// for the label, layCH for a checkbox, layLine for the first divider and layLine2 for the
		// dividers after it.
		LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		layParams.gravity = Gravity.CENTER_VERTICAL;
		layParams.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin);
		layParams.bottomMargin =  activity.getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin);

		// The icon is a square 1.3 times the default text size, truncated to whole pixels; 20 px
		// text gives 26 px, and 15 px gives 19.
		LinearLayout.LayoutParams laySP = new LinearLayout.LayoutParams(
				(int)(1.3*activity.getResources().getDimensionPixelSize(R.dimen.app_default_textSize)),
				(int)(1.3*activity.getResources().getDimensionPixelSize(R.dimen.app_default_textSize)));
		laySP.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding), 
				0,
				activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
				0);
		laySP.gravity = Gravity.CENTER_VERTICAL;

		LinearLayout.LayoutParams layTV = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		layTV.setMargins(0,
				activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
				activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
				activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin));
		layTV.gravity = Gravity.CENTER_VERTICAL;

		LinearLayout.LayoutParams layCH = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		layCH.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
				0,
				activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
				0);		
		layCH.gravity = Gravity.CENTER_VERTICAL;		
		
		LinearLayout.LayoutParams layLine = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				activity.getResources().getDimensionPixelSize(R.dimen.thinFrame_border_width_1));
		layLine.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
				activity.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingV),
				activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
				0);
		
		LinearLayout.LayoutParams layLine2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				activity.getResources().getDimensionPixelSize(R.dimen.thinFrame_border_width_1));
		layLine2.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
				0,
				activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
				0);

		int cbRes = ThemeUtils.getThemeResourceId(activity, R.attr.cb_custom);
		
		((RadioGroup)dia.findViewById(R.id.radio_grp)).removeAllViews();
		((LinearLayout)dia.findViewById(R.id.items_list_ll)).removeAllViews();
		
		// Dividers are Buttons rather than LinearLayouts, which keeps them out of every checkbox
		// walk. In multi-select messaging their colour has alpha 0 and is invisible; otherwise
		// they are a partly transparent grey line.
		Button hln = new Button(activity);
		hln.setBackgroundColor( (accessType == 2 && persons.size() > 1) ? 0x00112233 : 0x77AAAAAA );
		
		((LinearLayout)dia.findViewById(R.id.items_list_ll)).addView(hln,layLine);

		// A select-all row leads the list when several persons can be messaged. Its PersonCheckBox
		// carries id -1 and its label stays empty. Toggling it sets every enabled PersonCheckBox
		// to the same state, which fires each person's own listener and so updates the OK button.
		if(accessType == 2 && persons.size() > 1)
		{
			final CheckBox cb = new PersonCheckBox(activity,-1);
			cb.setButtonDrawable(cbRes);
			cb.setChecked(false);
			cb.setSingleLine();
			cb.setText("");
			cb.setPadding(0,
					activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
					0,
					3*activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding));
			cb.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
				{
					for(int i = 0; i < ((LinearLayout)dia.findViewById(R.id.items_list_ll)).getChildCount(); i++)
					{
				    	if( ! (((LinearLayout)dia.findViewById(R.id.items_list_ll)).getChildAt( i ) instanceof LinearLayout) )
				    		continue;
				    	
					    LinearLayout li = (LinearLayout)((LinearLayout)dia.findViewById(R.id.items_list_ll)).getChildAt(i);
					    CheckBox cb;
					    
					    for(int ch = 0; ch < li.getChildCount(); ch ++)
					    {
					    	if( ! ( li.getChildAt( ch ) instanceof PersonCheckBox ) )
					    		continue;
						    cb = (PersonCheckBox) li.getChildAt(ch);
						    // Disabled boxes, for persons lacking the needed contact, keep their
						    // state, so select-all never picks them.
						    if( cb.isEnabled() )
						    	cb.setChecked(isChecked);
					    }
					}
				}
			});
					
			LinearLayout ll = new LinearLayout(activity);
			ll.setBackgroundResource(R.drawable.td_row_selector);
			ll.setLayoutParams(layParams);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setClickable(true);
			TextView tvInfo = new TextView(activity);
			ThemeUtils.setTextViewAppearance(activity,tvInfo,R.style.dataForm_labelStyle);

				ll.addView(cb,layCH);
				ll.addView(tvInfo,layTV);
				((LinearLayout)dia.findViewById(R.id.items_list_ll)).addView(ll,layParams);
				hln = new Button(activity);
				hln.setBackgroundColor( (accessType == 2 && persons.size() > 1) ? 0x00112233 : 0x77AAAAAA ); 
				
				((LinearLayout)dia.findViewById(R.id.items_list_ll)).addView(hln,layLine2);
		}
		
		ImageView ij;
		// A person whose contact record does not load gets no row and no divider, since the
		// continue skips both.
		for (long personId : persons)
		{
			LinearLayout ll = new LinearLayout(activity);
			ll.setBackgroundResource(R.drawable.td_row_selector);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setClickable(true);
			contact = ContactDao.getUserValues(personId,activity,dbh2);
			if(contact == null)
				continue;
			String phone = contact.getAsString(activity.getString(R.string.tc_user_tel_no));
			String personName = contact.getAsString(activity.getString(R.string.tc_user_surname));
			if(personName == null)
				personName = "";
			// A person without a surname is shown by the name alone.
			personName = (personName + " " + contact.getAsString(activity.getString(R.string.tc_user_name))).trim();
			
			// Bit 0x01 marks a non-empty phone number and bit 0x02 a non-empty email. A person
			// with only a phone gets 0x01, so that row is greyed out for email (msgType 3) but
			// usable for SMS.
			int hasContacts = 0x00;
			if(contact.getAsString(activity.getString(R.string.tc_user_tel_no)).isEmpty() == false)
				hasContacts |= 0x01;
			if(contact.getAsString(activity.getString(R.string.tc_user_email)).isEmpty() == false)
				hasContacts |= 0x02;
			
			TextView tvInfo = new TextView(activity);
			
			ThemeUtils.setTextViewAppearance(activity,tvInfo,R.style.dataForm_labelStyle);
			tvInfo.setSingleLine();
			tvInfo.setTextColor(ThemeUtils.getThemeColor(activity,R.attr.textWhiteColor));
			tvInfo.setText("  " + personName);
			// Final copy for the WhatsApp listener, since personName is reassigned above and
			// cannot be captured itself.
			final String chatName = personName;
			tvInfo.setPadding(0, 
					activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin), 
					activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
					activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin));
			// The label's minimum width is a fraction of the footer button minimum: with 200 px
			// that is 140 px in mode 1 and 146 px in mode 2.
			float percentV = 0.7f;
			if(accessType == 2)
				percentV = 0.73f;
			tvInfo.setMinWidth((int)(percentV * activity.getResources().getDimensionPixelSize(R.dimen.dialog_2fotterBtn_minWidth)));
			tvInfo.setGravity(Gravity.CENTER);
		
			if(accessType == 2 && persons.size() > 1)
			{
			    CheckBox cb = new PersonCheckBox(activity,personId);
			    cb.setButtonDrawable(cbRes);
			    cb.setChecked(false);
			    cb.setSingleLine();
			    cb.setText("");
			    cb.setPadding(0,
			    		activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
			    		0,
			    		activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding));
			    // The row itself does not react; only the checkbox toggles the selection.
			    ll.setClickable(false);
			    
				// A person without an email address (msgType 3) or phone (msgType 4) is shown
				// faded, with a disabled box that gets no listener, so a tap can never select it.
				if( (msgType == 3 && (hasContacts & 0x02) == 0) || (msgType == 4 && (hasContacts & 0x01) == 0 ))
				{
					cb.setAlpha(0.6f);
					tvInfo.setAlpha(0.6f);
					cb.setEnabled(false);
				}
				else
				{
					cb.setAlpha(1.0f);
					tvInfo.setAlpha(1.0f);
					cb.setEnabled(true);
					cb.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(CompoundButton buttonView,final boolean isChecked)
						{ 
							// Rescans every PersonCheckBox, the select-all box included. It
							// enables OK with the themed icon when at least one box is checked,
							// and otherwise disables it with the off icon.
							int checked = 0;
							LinearLayout li;
							CheckBox cb;

							for(int i = 0; i < ((LinearLayout)dia.findViewById(R.id.items_list_ll)).getChildCount(); i++)
							{
						    	if( ! (((LinearLayout)dia.findViewById(R.id.items_list_ll)).getChildAt( i ) instanceof LinearLayout) )
						    		continue;
						    	
							    li = (LinearLayout)((LinearLayout)dia.findViewById(R.id.items_list_ll)).getChildAt(i);
							    
							    for(int ch = 0; ch < li.getChildCount(); ch ++)
							    {
							    	if( ! ( li.getChildAt( ch ) instanceof PersonCheckBox ) )
							    		continue;
								    cb = (PersonCheckBox) li.getChildAt(ch);
								    if( cb.isChecked() )
								    {
								    	checked = 1;
								    	// break leaves only the inner loop; checked stays 1, so
								    	// the outer scan just finishes without changing the
								    	// result.
								    	break;
								    }
							    }
							}
							
							final ImageButton okBtn = ((ImageButton)dia.findViewById(R.id.ok_btn));
							int ik = R.drawable.ic_ok_off;
							if(checked == 1)
							{
								okBtn.setEnabled(true);
								ik = ThemeUtils.getThemeResourceId(activity,R.attr.formLabelOkIco);
							}
							else
							{
								okBtn.setEnabled(false);
							}
							okBtn.setImageResource(ik);
						}
					});				
				}
				ll.addView(cb,layCH);
				ll.addView(tvInfo,layTV);
				((LinearLayout)dia.findViewById(R.id.items_list_ll)).addView(ll,layParams);
			}
			else if (accessType == 2 && persons.size() == 1)
			{
				// in one person message dialog, only one person could be selected
				ij = new ImageView(activity);
				// Single-person messaging uses a tappable row with a channel icon instead of a
				// checkbox. OK stays disabled in this mode because no checkbox listener exists to
				// enable it.
				if( msgType == 3)
					ij.setImageResource(ThemeUtils.getThemeResourceId(activity, R.attr.ic_email_cn));
				else if( msgType == 4)
					ij.setImageResource(ThemeUtils.getThemeResourceId(activity, R.attr.ic_sms_cn));
				// Same contact test as for the checkbox rows; a disabled row is also refused by
				// the isEnabled check in the click handler.
				if( (msgType == 3 && (hasContacts & 0x02) == 0) || (msgType == 4 && (hasContacts & 0x01) == 0 ))
				{
					ij.setAlpha(0.6f);
					tvInfo.setAlpha(0.6f);
					ll.setEnabled(false);
				}

				ll.addView(ij,laySP);
				ll.addView(tvInfo,layTV);

				ll.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						if( !v.isEnabled() )
							return;
						if( msgType == 4 )
						{
							// persons has one entry here, so prepareMessage fills the name
							// placeholders from that person's own record.
							LicenseChecker.sendSms(activity, phone, prepareMessage(dia, activity, persons, cv, dbh2)); // send it directly
						}
						else if( msgType == 3)
						{
							final String message = prepareMessage(dia, activity, persons, cv, dbh2);
							// An empty message leaves the popup open and starts no email app.
							if(msgType == 3 && ( message == null || message.isEmpty() ))
								return;
							// the address is the person's, not the reservation's
							final String email = ContactDao.getUserValues(personId,activity,dbh2).getAsString(activity.getString(R.string.tc_user_email));
							Intent eMail = new Intent(Intent.ACTION_SEND);
							eMail.putExtra(Intent.EXTRA_EMAIL, new String[]{ email } );
							eMail.putExtra(Intent.EXTRA_SUBJECT, " ... ?");
							eMail.putExtra(Intent.EXTRA_TEXT, message);
							eMail.setType("message/rfc822");
							// createChooser lets the user pick the app; the message/rfc822 type
							// limits the choices to email handlers.
							activity.startActivity(Intent.createChooser(eMail, activity.getString(R.string.text_email)));
						}
						
						popupWindow.dismiss();
					}
				});

				((LinearLayout)dia.findViewById(R.id.items_list_ll)).addView(ll,layParams);
			}
			else if (accessType == 1)
			{
				ij = new ImageView(activity);

				// In direct-action mode a row is faded and disabled when the person has no phone,
				// except for msgType 5, where it stays active.
				if( msgType != 5 && (hasContacts & 1) == 0)
				{
					ij.setAlpha(0.6f);
					tvInfo.setAlpha(0.6f);
					ll.setEnabled(false);
				}
				else
				{
					ij.setAlpha(1.0f);
					tvInfo.setAlpha(1.0f);
					ll.setEnabled(true);
				}
				

				// wId picks the icon and action. WhatsApp and call rows get a click handler only
				// when a phone number exists, and the timeline row always gets one. An unmatched
				// wId leaves the row without an icon or an action.
				if(wId == R.id.whatsapp_btn 
						|| wId == R.id.whatsapp_ll)
				{ 	// whatsapp
					ij.setImageResource(R.drawable.ic_whatsapp);
					
					if( (hasContacts & 1) > 0)
					{
						ll.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v) 
							{
								popupWindow.dismiss();
								WhatsAppHelper.showWhatsAppDialog(activity, phone,chatName);
							}
						});
					}
				}
				else if(wId == R.id.hour_item_menu_call 
						|| wId == R.id.hour_item_menu_call_ll 
						|| wId == R.id.cache_item_menu_call 
						|| wId == R.id.cache_item_menu_call_ll)
				{
					ij.setImageResource(ThemeUtils.getThemeResourceId(activity,R.attr.ic_call_cn));

					if( (hasContacts & 1) > 0)
					{
						ll.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v) 
							{
								popupWindow.dismiss();
								LicenseChecker.dial(activity,phone);
							}
						});
					}
				}
				else if(wId == R.id.timeline_btn 
						|| wId == R.id.timeline_btn_ll)
				{
					ij.setImageResource(ThemeUtils.getThemeResourceId(activity,R.attr.ic_historylog_small));
					
					ll.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v) 
						{
							popupWindow.dismiss();
							Intent i = new Intent(activity, ActTimeLine.class);
							// The person id goes in the extra "pi"; the result comes back to the
							// activity under request code 19492.
							i.putExtra("pi", new Long(personId));
							activity.startActivityForResult(i,19492);
						}
					});
				}
				
				ll.addView(ij,laySP);
				ll.addView(tvInfo,layTV);
				((LinearLayout)dia.findViewById(R.id.items_list_ll)).addView(ll,layParams);
			}

			// Divider after each shown row; it uses layLine2, which has no top margin.
			hln = new Button(activity);

			hln.setBackgroundColor( (accessType == 2 && persons.size() > 1) ? 0x00112233 : 0x77AAAAAA );
			((LinearLayout)dia.findViewById(R.id.items_list_ll)).addView(hln,layLine2);
		}
		
	    
		if(accessType == 2)
		{
			// OK starts disabled with the off icon; only a person checkbox listener enables it,
			// once at least one box is checked.
			final ImageButton okBtn = ((ImageButton)dia.findViewById(R.id.ok_btn));
			okBtn.setOnClickListener(new View.OnClickListener() 
			{
			    @Override
			    public void onClick(View v) 
			    {
					// Dismissed first, so every exit below, including the early returns, leaves
					// the popup closed.
					popupWindow.dismiss();

					int nu = getCheckedPersons(dia, activity, dbh2);
					if(nu < 1)
						return;

					final String message = prepareMessage(dia,activity,persons,cv,dbh2);

					if( msgType == 4 )
					{
						String phoneList = getPersonContacts(dia, activity, dbh2, msgType);
						// A recipient string under 4 characters after trimming is treated as no
						// recipient, and nothing is sent.
						if( phoneList.trim().length() >= 4 )
						{
							LicenseChecker.sendSms(activity, phoneList, message);
							return; // send it directly
						}
					}

					else if(msgType == 3)
					{
						// eMail message
						final String email = getPersonContacts(dia, activity, dbh2, msgType);
						if( email.trim().length() >= 4 )
						{
							// All checked addresses, comma-joined, go in as one EXTRA_EMAIL entry;
							// the subject is the fixed text " ... ?".
							Intent eMail = new Intent(Intent.ACTION_SEND);
							eMail.putExtra(Intent.EXTRA_EMAIL, new String[]{ email } );
							eMail.putExtra(Intent.EXTRA_SUBJECT, " ... ?");
							eMail.putExtra(Intent.EXTRA_TEXT, message);
							eMail.setType("message/rfc822");
							activity.startActivity(Intent.createChooser(eMail, activity.getString(R.string.text_email)));
							
							return; // send it directly							
						}
					}
					else
						return;
			        popupWindow.dismiss();
			    }
			});
			okBtn.setEnabled(false);
			okBtn.setImageResource(R.drawable.ic_ok_off);
		}

		// Shown anchored to the given view and styled with the current theme index.
		bpdlg.show(activity, anchor, ThemeUtils.getThemeIndex(activity));    
	}
}
