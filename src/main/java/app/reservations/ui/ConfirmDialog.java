/*
 * Shows a centered confirmation dialog that can carry an extra checkbox row, and reports the
 * user's choice through a Handler.Callback. The OK and Cancel buttons both go through
 * sendConfirmResult, so the receiver tells them apart only by the clicked view's id in arg1, with
 * the checkbox state in arg2.
 */
package app.reservations.ui;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import gmin.app.reservations.hr3.free.R;

import app.reservations.dialog.ThemedDialog;

public class ConfirmDialog {


    /**
     * The Handler is built on the calling thread's Looper, so the callback runs later on that
     * thread, not inside this call. arg2 is 1 when the checkbox is ticked, else 0. The checkbox is
     * read even when its row is hidden, so the layout must always contain it.
     */
    public static boolean sendConfirmResult(View v, Dialog dialog, Handler.Callback cb){
        Handler handler = new Handler(cb);
        Message msg = new Message();
        int delAlssoFlag =
                ((CheckBox) dialog.findViewById(R.id.del_pbook_also_cb)).isChecked()?1:0;
            msg.arg1 = v.getId();
            msg.arg2 = delAlssoFlag;
            handler.sendMessage(msg);
            dialog.dismiss();
        return true;
    }
    public static void showConfirmDialog(View v, String title, String msgText, Handler.Callback cb, boolean showAlsoCheck) {

        final ThemedDialog dialog = new ThemedDialog(v.getContext(), R.style.notitle_dialog_style);
        dialog.setContentView(R.layout.confirm_delete_dialog);
        dialog.setTitle(title);
        ThemeUtils.setDialogTitleStyle(dialog);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);

        // A null or empty message leaves the text that the layout defines.
        if (msgText != null && !msgText.isEmpty()) {
            ((TextView) dialog.findViewById(R.id.red_msg_tv)).setText(msgText);
        }

        dialog.findViewById(R.id.ok_btn).setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.sendConfirmResult(v, dialog, cb);
                    }
                });
        dialog.findViewById(R.id.cancel_btn).setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.sendConfirmResult(v, dialog, cb);
                    }
                });
        // GONE takes the row out of the layout, so the dialog shrinks instead of leaving a blank
        // gap.
        if (showAlsoCheck)
            dialog.findViewById(R.id.del_pbook_also_rl).setVisibility(View.VISIBLE);
        else
            dialog.findViewById(R.id.del_pbook_also_rl).setVisibility(View.GONE);
        dialog.show();
    }


}
