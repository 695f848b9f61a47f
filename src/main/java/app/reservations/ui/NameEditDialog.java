/*
 * Shows a popup with one text field, prefilled with the trimmed default name. On OK it closes the
 * popup and hands the trimmed text to a Handler.Callback as a Message, with arg1 set to the anchor
 * view's id and obj set to the text. Titles that start with either password label switch the field
 * to visible-password text limited to 32 characters.
 */
package app.reservations.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import gmin.app.reservations.hr3.free.R;

import app.reservations.dialog.PopupDialog;

public class NameEditDialog {

    /**
     * new Handler(cb) binds to the calling thread's Looper, so this must run on a thread that has
     * one. sendMessage only queues the message, so cb runs later on that thread, not inside this
     * call. The result is always true.
     */
    public static boolean sendNameResult(String enteredName, View view_id, Handler.Callback cb) {
        Handler h = new Handler(cb);
        Message m = new Message();
        m.arg1 = view_id.getId();
        m.obj = enteredName;
        h.sendMessage(m);
        return true;
    }

    public static void showNameEditDialog(final Activity context, final View view_id, String title, String
            default_name, final Handler.Callback cb) {
        PopupDialog dlg = new PopupDialog();
        dlg.create(context, R.layout.name_edit_dlg);
        final View root = dlg.getContentView();
        final PopupWindow popup = dlg.getPopupWindow();
        dlg.setTitle(title);
        TextView et_lbl = (TextView) root.findViewById(R.id.et_lbl);
        et_lbl.setVisibility(View.GONE);
        // Both labels are checked with startsWith, so any title that begins with one of them also
        // gets the password setup.
        if( title.startsWith(context.getString(R.string.text_NewPasswordC)) ||
                title.startsWith(context.getString(R.string.text_PasswordC))) {
            // At least show password as text
            ((EditText) root.findViewById(R.id.name_edit)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            ((EditText) root.findViewById(R.id.name_edit)).setHint(R.string.text_hintMax32Letters);
            // setFilters replaces any filters set by the layout, leaving only the 32-character
            // limit that the hint describes.
            InputFilter lengthFilter = new InputFilter.LengthFilter(32);
            ((EditText) root.findViewById(R.id.name_edit)).setFilters(new InputFilter[]{lengthFilter});
        }
        ((EditText) root.findViewById(R.id.name_edit)).setText(default_name.trim());
        // Button handler
        View ok = root.findViewById(R.id.ok_btn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) // ok
            {
                // The popup closes before the result is sent. Passing view_id means arg1 holds
                // view_id's id.
                popup.dismiss();
                // Send text to handler
                sendNameResult( ((EditText) root.findViewById(R.id.name_edit)).getText().toString().trim(), view_id, cb);
            }
        });
        // Show
        dlg.show(context, view_id, ThemeUtils.getThemeIndex(context));
}   }
