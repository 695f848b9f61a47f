/*
 * Shows a themed popup of four message-target buttons and reports which one was picked. A click on
 * any of them dismisses the popup, then posts a Message to the caller's callback with the button's
 * view id in arg1 and its label in obj. The Message goes through a Handler on the current thread's
 * looper, so the callback runs only after the click handler has returned.
 */
package app.reservations.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;

import gmin.app.reservations.hr3.free.R;
import app.reservations.dialog.PopupDialog;

public class MessageTargetDialog {

    public static void showTargetDialog(final Activity activity, final View parent, final String header, final Handler.Callback callback) {

        final PopupDialog popupDialog = new PopupDialog();
        popupDialog.create(activity, R.layout.mass_msg_target_dlg_hr3);
        final View dialogView = popupDialog.getContentView();
        final PopupWindow popupWindow = popupDialog.getPopupWindow();
        popupDialog.setTitle(header);
        final int[] msgTxtBtnIds= new int[]{R.id.btn_grpmsg_mode_cugrp,
                R.id.btn_grpmsg_mode_rsvgrp,
                R.id.btn_grpmsg_mode_rsvdate,
                R.id.btn_grpmsg_mode_employee};
        for (int i = 0; i < msgTxtBtnIds.length; i++) {
            dialogView.findViewById(msgTxtBtnIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    popupWindow.dismiss();
                    sendButtonMessage(v, callback);
                }
            });
        }
        final int themeName = ThemeUtils.getThemeIndex(activity);
        popupDialog.show(activity, parent, themeName);
    }

    /**
     * The view must be a Button, or the cast throws ClassCastException; the result is always true.
     */
    public static boolean sendButtonMessage(final View v, Handler.Callback callback){
        final Handler handler=new Handler(callback);
        final Message msg = new Message();
        msg.arg1 = v.getId();
        msg.obj =((android.widget.Button)v).getText().toString();
        handler.sendMessage(msg);
        return true;
    }
}
