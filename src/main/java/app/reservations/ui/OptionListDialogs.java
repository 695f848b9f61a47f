/*
 * Shows a popup that lists one group of preset options and reports the tapped option through a
 * Handler.Callback. showOptionDialog picks the group from one of the mode constants, and
 * sendClickMessage turns the tapped view into a Message. The callback receives the view id in arg1
 * and the button text, or an empty string, in obj.
 */
package app.reservations.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import gmin.app.reservations.hr3.free.R;
import app.reservations.dialog.PopupDialog;

public class OptionListDialogs {
    /**
     * Mode codes for showOptionDialog; each selects which option list in common_list_dialog is
     * shown.
     */
    public static int calTimeslotMode = 1;
    public static int rsvDurMode = 2;
    public static int rsvDurAutoMode = 3;
    public static int deleteAfterMode = 4;
    public static int rsvBtnTextMode = 5;
    public static int numOfWeeksMode = 6;
    public static int grpMsgMode = 7;

    /**
     * Creates a Handler on the current thread's Looper with the callback and sends the view id as
     * arg1. obj holds the button text for a Button and "" otherwise, for example for the
     * btn_rsvDur_auto_ll layout. Always returns true.
     */
    public static boolean sendClickMessage(View v, Handler.Callback callback) {
        final Handler h = new Handler(callback);
        Message m = new Message();
        m.arg1 = v.getId();
        m.obj = "";
        if (v instanceof Button) {
            m.obj = ((Button) v).getText().toString();
        }
        h.sendMessage(m);
        return true;
    }

    public static void showOptionDialog(Activity a, View anchor, String title, int listLabelsMode, final Handler.Callback callback) {
        PopupDialog dialog = new PopupDialog();
        dialog.create(a, R.layout.common_list_dialog);
        View contentView = dialog.getContentView();
        final PopupWindow pw = dialog.getPopupWindow();
        dialog.setTitle(title);

        ((LinearLayout) contentView.findViewById(R.id.items_list_calTimeslot)).setVisibility(View.GONE);
        ((LinearLayout) contentView.findViewById(R.id.items_list_rsvDur)).setVisibility(View.GONE);
        ((LinearLayout) contentView.findViewById(R.id.items_list_deleteAfter)).setVisibility(View.GONE);
        ((LinearLayout) contentView.findViewById(R.id.items_list_rsvBtnText)).setVisibility(View.GONE);
        ((LinearLayout) contentView.findViewById(R.id.items_list_numOfWeeks)).setVisibility(View.GONE);
        // Only one group is filled. An unknown mode, or a group missing from the layout, returns
        // before the popup is shown.
        LinearLayout fillGroup=null;
        if (listLabelsMode==calTimeslotMode){
            fillGroup = contentView.findViewById(R.id.items_list_calTimeslot);
        }else if (listLabelsMode==rsvDurMode){
            fillGroup = contentView.findViewById(R.id.items_list_rsvDur);
        }else if(listLabelsMode==rsvDurAutoMode){
            fillGroup = contentView.findViewById(R.id.items_list_rsvDur);
            contentView.findViewById(R.id.btn_rsvDur_auto_ll).setVisibility(View.GONE);
        }else if (listLabelsMode==deleteAfterMode){
            fillGroup = contentView.findViewById(R.id.items_list_deleteAfter);
        }else if (listLabelsMode==rsvBtnTextMode){
            fillGroup = contentView.findViewById(R.id.items_list_rsvBtnText);
        }else if (listLabelsMode==numOfWeeksMode){
            fillGroup = contentView.findViewById(R.id.items_list_numOfWeeks);
        }else if (listLabelsMode==grpMsgMode){
            fillGroup = contentView.findViewById(R.id.items_list_grpmsg_mode);
        }else{
            return;
        }

        if (fillGroup == null) {
            return;
        }

        fillGroup.setVisibility(View.VISIBLE);

        if (listLabelsMode==rsvDurMode){
            contentView.findViewById(R.id.btn_rsvDur_auto_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pw.dismiss();
                    sendClickMessage(view, callback);
                }
            });
        }

        // Only direct Button children are wired. Each tap dismisses the popup first and then sends
        // the message.
        for (int index = 0; index < fillGroup.getChildCount(); index++) {
            if (!(fillGroup.getChildAt(index) instanceof Button)) continue;
            fillGroup.getChildAt(index).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pw.dismiss();
                    sendClickMessage(v, callback);
                }
            });
        }

        dialog.show(a, anchor, ThemeUtils.getThemeIndex(a));
    }
}
