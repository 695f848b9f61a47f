/*
 * Lets the user edit one of six stored SMS message templates, chosen by the integer "md" intent
 * extra (0 to 5). onCreate reads that extra and shows or hides the rows of placeholder buttons for
 * that template. It then sets the header, wires the buttons and loads the stored text into
 * sms_text. Placeholder buttons insert a token at the cursor. OK writes the trimmed text back
 * under the matching config key and finishes with RESULT_OK, and cancel finishes with
 * RESULT_CANCELED. The mapping from type to config key appears twice, in the save handler and in
 * the load step, so both must change together.
 */
package gmin.app.reservations.hr3.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.FooterAnimator;
import app.reservations.ui.ThemeUtils;

public class EditMessageTemplatesAct extends Activity {
	/**
	 * Alias for this activity, needed inside the anonymous listeners where this refers to the
	 * listener instead.
	 */
	Activity activity = this;

	// Which message template is edited, taken from the "md" extra
	private int templateType;
	/**
	 * Reads and writes template strings keyed by string-resource names. It is created only when a
	 * valid type extra is present.
	 */
	private ConfigDatabaseSetup templateStore;

	private FooterAnimator smsHelper;

	/**
	 * Only delegates; this screen starts no activity for a result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);

		ThemeUtils.applyTheme(activity);
		
		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.edit_msg_templates_act);

		// A missing extra yields -1. Returning early leaves the layout shown, with no button
		// handlers attached, no store created and no text loaded.
		templateType = getIntent().getIntExtra("md", -1);
		if(templateType == -1) {
			return;
		}

		templateStore = new ConfigDatabaseSetup(activity);

		((ImageButton) findViewById(R.id.ok_btn)).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(((EditText) findViewById(R.id.sms_text)).getText().toString() == null) { return; }
				// Empty text leaves the screen open with nothing saved. The check runs on the
				// trimmed text, so whitespace-only input is treated as empty.
				if(((EditText) findViewById(R.id.sms_text)).getText().toString().trim().isEmpty()) { return; }
				
				// The result is set before the type is checked. For a type outside 0 to 5 the
				// final else returns without saving or finishing, and the screen stays open.
				setResult(Activity.RESULT_OK);
				// Type-to-key mapping: 0 simple, 1 extended, 2 reminder, 3 auto-confirm on create,
				// 4 auto-confirm on cancel, 5 message to employee. For example, type 3 stores
				// under appCfg_msgAutoConfirmOnRsvCreatedTemplate.
				if(templateType == 2) {
					templateStore.setConfigValue(activity.getString(R.string.appCfg_msgRmdTemplate),
							((EditText) findViewById(R.id.sms_text)).getText().toString().trim());
				} else if(templateType == 0) {
					templateStore.setConfigValue(activity.getString(R.string.appCfg_msgSimpleTemplate),
							((EditText) findViewById(R.id.sms_text)).getText().toString().trim());
				} else if(templateType == 1) {
					templateStore.setConfigValue(activity.getString(R.string.appCfg_msgExtTemplate),
							((EditText) findViewById(R.id.sms_text)).getText().toString().trim());
				} else if(templateType == 3) {
					templateStore.setConfigValue(activity.getString(R.string.appCfg_msgAutoConfirmOnRsvCreatedTemplate),
							((EditText) findViewById(R.id.sms_text)).getText().toString().trim());
				} else if(templateType == 4) {
					templateStore.setConfigValue(activity.getString(R.string.appCfg_msgAutoConfirmOnRsvCancelTemplate),
							((EditText) findViewById(R.id.sms_text)).getText().toString().trim());
				} else if(templateType == 5) {
					templateStore.setConfigValue(activity.getString(R.string.appCfg_msg2employeeOnRsvActionTemplate),
							((EditText) findViewById(R.id.sms_text)).getText().toString().trim());
				} else { return; }
				// Reached only after a value was stored, so cancelling is the only other way to
				// close with a result.
				finish();
			}
        });
		
		((ImageButton) findViewById(R.id.cancel_btn)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		
		((TableRow) activity.findViewById(R.id.pattern_action_tr)).setVisibility(View.GONE);

		// The action row was hidden just before this, and only type 5 shows it again. Type 0 also
		// hides the date, duration and employee rows. Type 5 hides the employee, first-name and
		// name rows. Types 1 to 4 change only the header.
		if(templateType == 2) {
			((TextView) findViewById(R.id.hdr_label)).setText(activity.getString(R.string.text_ReminderPattern));
		} else if(templateType == 0) {
			((TextView) findViewById(R.id.hdr_label)).setText(activity.getString(R.string.text_SimplePattern));
			((TableRow) activity.findViewById(R.id.pattern_date_tr)).setVisibility(View.GONE);
			((TableRow) activity.findViewById(R.id.pattern_duration_tr)).setVisibility(View.GONE);
			((TableRow) activity.findViewById(R.id.pattern_employee_tr)).setVisibility(View.GONE);
		} else if(templateType == 1) {
			((TextView) findViewById(R.id.hdr_label)).setText(activity.getString(R.string.text_ExtendedPattern));
		} else if(templateType == 3) {
			((TextView) findViewById(R.id.hdr_label)).setText(activity.getString(R.string.text_SMSonCreatedAppointmentC));
		} else if(templateType == 4) {
			((TextView) findViewById(R.id.hdr_label)).setText(activity.getString(R.string.text_SMSonCancelledAppointmentC));
		} else if(templateType == 5) {
			((TableRow) activity.findViewById(R.id.pattern_action_tr)).setVisibility(View.VISIBLE);
			((TableRow) activity.findViewById(R.id.pattern_employee_tr)).setVisibility(View.GONE);
			((TableRow) activity.findViewById(R.id.pattern_fname_tr)).setVisibility(View.GONE);
			((TableRow) activity.findViewById(R.id.pattern_name_tr)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.hdr_label)).setText(activity.getString(R.string.text_emp_SMS_C));
		}

		((Button) findViewById(R.id.pattern_action_btn)).setOnClickListener(new OnClickListener(){
			// Each placeholder button inserts its token padded with one space on each side at the
			// selection start. If text is selected, the token goes before it and nothing is
			// replaced. For example, with the cursor at the end of "Hello", the result is "Hello "
			// + token + " ".
			@Override
			public void onClick(View v) {
				((EditText) findViewById(R.id.sms_text)).getText().insert(
						((EditText) findViewById(R.id.sms_text)).getSelectionStart(),
							" " + activity.getString(R.string.smsPattern_action) + " ");
			};
        });

		((Button) findViewById(R.id.pattern_fname_btn)).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				((EditText) findViewById(R.id.sms_text)).getText().insert(
						((EditText) findViewById(R.id.sms_text)).getSelectionStart(),
							" " + activity.getString(R.string.smsPattern_fname) + " ");
			};
        });

		((Button) findViewById(R.id.pattern_name_btn)).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				((EditText) findViewById(R.id.sms_text)).getText().insert(
						((EditText) findViewById(R.id.sms_text)).getSelectionStart(),
							" " + activity.getString(R.string.smsPattern_name) + " ");
			};
        });

		// Type 0 has these rows hidden, so their buttons are left without handlers.
		if(templateType != 0) {
			((Button) findViewById(R.id.pattern_date_btn)).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					((EditText) findViewById(R.id.sms_text)).getText().insert(
							((EditText) findViewById(R.id.sms_text)).getSelectionStart(),
								" " + activity.getString(R.string.smsPattern_date) + " ");
				};
	        });
	
			((Button) findViewById(R.id.pattern_duration_btn)).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					((EditText) findViewById(R.id.sms_text)).getText().insert(
							((EditText) findViewById(R.id.sms_text)).getSelectionStart(),
							" " + activity.getString(R.string.smsPattern_duration) + " ");
				};
	        });
	
			((Button) findViewById(R.id.pattern_employee_btn)).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					((EditText) findViewById(R.id.sms_text)).getText().insert(
							((EditText) findViewById(R.id.sms_text)).getSelectionStart(),
						" " + activity.getString(R.string.smsPattern_employee) + " ");
				};
	        });
		}

		((Button) findViewById(R.id.pattern_signature_btn)).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				((EditText) findViewById(R.id.sms_text)).getText().insert(
						((EditText) findViewById(R.id.sms_text)).getSelectionStart(),
						" " + activity.getString(R.string.smsPattern_signature) + " ");
			};
        });
		
		// Mirrors the save mapping so the field opens with the value last stored for this type.
		String displayText = "";
		if(templateType == 2) {
			displayText = templateStore.getConfigValue(activity.getString(R.string.appCfg_msgRmdTemplate));
		} else if(templateType == 0) {
			displayText = templateStore.getConfigValue(activity.getString(R.string.appCfg_msgSimpleTemplate));
		} else if(templateType == 1) {
			displayText = templateStore.getConfigValue(activity.getString(R.string.appCfg_msgExtTemplate));
		} else if(templateType == 3) {
			displayText = templateStore.getConfigValue(activity.getString(R.string.appCfg_msgAutoConfirmOnRsvCreatedTemplate));
		} else if(templateType == 4) {
			displayText = templateStore.getConfigValue(activity.getString(R.string.appCfg_msgAutoConfirmOnRsvCancelTemplate));
		} else if(templateType == 5) {
			displayText = templateStore.getConfigValue(activity.getString(R.string.appCfg_msg2employeeOnRsvActionTemplate));
		} else {
			// Any other type starts with an empty field.
			displayText = "";
		}
		((EditText) findViewById(R.id.sms_text)).setText(displayText);
		
		// Footer setup runs last, after all template views are bound and filled.
		smsHelper = new FooterAnimator();
		smsHelper.setupFooterMenu(activity);
	}

	/**
	 * This and the lifecycle overrides below only call the superclass. No template state is saved
	 * or restored in them.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	};
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
}
