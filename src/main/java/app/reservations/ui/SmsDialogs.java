/*
 * Shows a dialog for editing a text message to a recipient group and returns the edited text
 * through a Handler callback. showSmsDialog fills in the initial text and wires the buttons; the
 * send button calls sendSmsMessage, which posts the text and the button's id and then closes the
 * dialog.
 */
package app.reservations.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import gmin.app.reservations.hr3.free.R;

import app.reservations.dialog.ThemedDialog;

public class SmsDialogs {
	/**
	 * Sends the entered message text to the callback and closes the dialog.
	 */
	public static boolean sendSmsMessage(View v, Dialog mydlg, Handler.Callback uiContinue) {
		String msgstr = ((EditText) mydlg.findViewById(R.id.msg_text_et)).getText().toString();
		if (msgstr == null) msgstr = "";
		Handler uHandler = new Handler(uiContinue);
		Message msg = new Message();
		// arg1 holds the id of the clicked button and obj the message text.
		msg.arg1 = v.getId();
		msg.obj = msgstr;
		uHandler.sendMessage(msg);
		mydlg.dismiss();
		return true;
	}

	public static void showSmsDialog(Activity activity, String recipient_header, final String msg, final Handler.Callback uiContinue) {
		final Dialog dialog = new ThemedDialog(activity, R.style.custom_dialog_style);

		dialog.setContentView(R.layout.sms_2_grp_dlg);
		dialog.setTitle(recipient_header);
		ThemeUtils.setDialogTitleStyle(dialog);
		// Back dismisses the dialog the same way the cancel button does, without notifying the
		// callback.
		dialog.setCancelable(true);
		((EditText) dialog.findViewById(R.id.msg_text_et)).setText(msg);

		dialog.findViewById(R.id.send_msg_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSmsMessage(v, dialog, uiContinue);
			}
		});

		dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog; no message reaches uiContinue.
				dialog.dismiss();
			}
		});    

		dialog.show();
	}
}
