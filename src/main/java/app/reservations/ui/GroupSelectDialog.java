/*
 * Shows an anchored popup that lists every employee summary as a button, optionally led by an
 * "All" entry, and reports the choice to a Handler.Callback. The list container is cleared and
 * then filled top to bottom: a separator line, the optional All button, then one button per
 * employee, each followed by a separator. Clicking any entry dismisses the popup and posts the
 * selected id as a Long in Message.obj, with -1 standing for All.
 */
package app.reservations.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import gmin.app.reservations.hr3.free.R;

import java.util.List;

import app.reservations.dialog.PopupDialog;

public class GroupSelectDialog {
    /**
     * Boxes id as a Long in msg.obj and delivers it through a Handler on the calling thread's
     * Looper, so the callback runs after the click handler returns. Always returns true.
     */
    public static boolean postSelectedId(View v, Handler.Callback cb, long id) {
        Handler handler = new Handler(cb);
        Message msg = new Message();
        msg.obj = new Long(id);
        handler.sendMessage(msg);
        return true;
    }


    public static void showGroupSelectDialog(Activity act, DatabaseHelper databaseHelper, View anchor, String title, boolean isAllAllowed, Handler.Callback cb) {
        PopupDialog popup = new PopupDialog();
        popup.create(act, R.layout.cu_group_select_dialog);
        View v = popup.getContentView();
        PopupWindow popupWindow = popup.getPopupWindow();
        popup.setTitle(title);
        // The bottom padding of the buttons area is twice the button padding, which leaves extra
        // space under the last entry.
        v.findViewById(R.id.btns_sc).setPadding(
                act.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
                act.getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding),
                act.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
                act.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding) * 2);

        Button commonBtn;
        Resources res = act.getResources();

        // Shared by the All button and every employee button: full width, wrapped height, and the
        // same margin on all four sides.
        LinearLayout.LayoutParams btnCmnLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        btnCmnLp.setMargins(res.getDimensionPixelSize(R.dimen.dialog_btn_margin),
                res.getDimensionPixelSize(R.dimen.dialog_btn_margin),
                res.getDimensionPixelSize(R.dimen.dialog_btn_margin),
                res.getDimensionPixelSize(R.dimen.dialog_btn_margin));

        // Used only for the first separator, which is the only one that gets a top margin.
        LinearLayout.LayoutParams separLineLp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                act.getResources().getDimensionPixelSize(R.dimen.thinFrame_border_width_1));
        separLineLp1.setMargins(
                act.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                act.getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin),
                act.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                0);

        LinearLayout.LayoutParams separLineLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                act.getResources().getDimensionPixelSize(R.dimen.thinFrame_border_width_1));
        separLineLp.setMargins(
                act.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                0,
                act.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                0);
        // The separators after each entry have side margins only, so each one sits directly below
        // its button.
        LinearLayout.LayoutParams separLineLp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                act.getResources().getDimensionPixelSize(R.dimen.thinFrame_border_width_1));

        separLineLp2.setMargins(
                act.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                0,
                act.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                0);

        ((LinearLayout) v.findViewById(R.id.items_list_ll)).removeAllViews();


        // Separators are plain Buttons with a fixed translucent background color; their height is
        // the thin border width set in the layout params.
        Button separLine = new Button(act);
        separLine.setBackgroundColor(0x77AAAAAA);
        ((LinearLayout) v.findViewById(R.id.items_list_ll)).addView(separLine, separLineLp1);
        // The All entry is added only when the caller allows it, and it posts -1 rather than an
        // employee id.
        if (isAllAllowed) {
            commonBtn = new Button(act);
            ThemeUtils.setButtonTextAppearance(act, commonBtn, R.style.common_items_dlg_btn_5m_style);
            commonBtn.setBackgroundResource(R.drawable.td_row_selector);
            commonBtn.setMinWidth(act.getResources().getDimensionPixelSize(R.dimen.dialog_itemBtn_minWidth));
            commonBtn.setSingleLine();
            commonBtn.setEllipsize(TextUtils.TruncateAt.END);

            commonBtn.setMinHeight(res.getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight));
            commonBtn.setPadding(res.getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                    res.getDimensionPixelSize(R.dimen.dialog_btn_padding),
                    res.getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                    res.getDimensionPixelSize(R.dimen.dialog_btn_padding));

            commonBtn.setText(res.getString(R.string.text_All));

            commonBtn.setCompoundDrawablePadding(res.getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight));
            commonBtn.setCompoundDrawablesWithIntrinsicBounds
                    (ThemeUtils.getThemeResourceId(act, R.attr.ic_listlen_all_drawable), 0, 0, 0);

            commonBtn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Dismissing first means the popup is already gone when the callback
                            // runs.
                            popupWindow.dismiss();
                            GroupSelectDialog.postSelectedId(view, cb, -1L);

                        }
                    });

            ((LinearLayout) v.findViewById(R.id.items_list_ll)).addView(commonBtn, btnCmnLp);
            Button separLine2 = new Button(act);
            separLine2.setBackgroundColor(0x77AAAAAA);
            ((LinearLayout) v.findViewById(R.id.items_list_ll)).addView(separLine2, separLineLp2);

        }
        // One button is added per returned summary, in list order. An empty list leaves only the
        // first separator and the optional All entry.
        List<EmployeeRecord> employees = EmployeeTable.listSummaries(act, databaseHelper);


        for (EmployeeRecord summary : employees) {

            long id = summary.getId();
            // The display text is the employee label. When the label is empty, it falls back to
            // surname, a space, then name, and the space is dropped when the surname is empty. For
            // example, an empty label with surname "Lee" and name "Ana" shows "Lee Ana", and an
            // empty surname shows just "Ana".
            String employeeName_LF = summary.getValues().getAsString(res.getString(R.string.tc_emp_label));
            if (employeeName_LF.isEmpty()) {
                employeeName_LF = summary.getValues().getAsString(res.getString(R.string.tc_emp_surname));
                if (!employeeName_LF.isEmpty()) {
                    employeeName_LF = employeeName_LF + " ";
                }
                employeeName_LF = employeeName_LF + summary.getValues().getAsString(res.getString(R.string.tc_emp_name));
            }
            // The styling repeats the All button's so that all entries look alike; only the text
            // and the employee icon differ.
            commonBtn = new Button(act);
            ThemeUtils.setButtonTextAppearance(act, commonBtn, R.style.common_items_dlg_btn_5m_style);
            commonBtn.setBackgroundResource(R.drawable.td_row_selector);
            commonBtn.setMinWidth(act.getResources().getDimensionPixelSize(R.dimen.dialog_itemBtn_minWidth));
            commonBtn.setSingleLine();
            commonBtn.setEllipsize(TextUtils.TruncateAt.END);

            commonBtn.setMinHeight(res.getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight));
            commonBtn.setPadding(res.getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                    res.getDimensionPixelSize(R.dimen.dialog_btn_padding),
                    res.getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                    res.getDimensionPixelSize(R.dimen.dialog_btn_padding));

            commonBtn.setText(employeeName_LF);

            commonBtn.setCompoundDrawablePadding(res.getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight));
            commonBtn.setCompoundDrawablesWithIntrinsicBounds
                    (ThemeUtils.getThemeResourceId(act, R.attr.ic_employee_drawable), 0, 0, 0);

            commonBtn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popupWindow.dismiss();
                            // id is a fresh local on each pass of the loop, so each button's
                            // listener captures and posts its own employee's id.
                            GroupSelectDialog.postSelectedId(view, cb, id);

                        }
                    });

            ((LinearLayout) v.findViewById(R.id.items_list_ll)).addView(commonBtn, btnCmnLp);
            Button separLine2a = new Button(act);
            separLine2a.setBackgroundColor(0x77AAAAAA);
            ((LinearLayout) v.findViewById(R.id.items_list_ll)).addView(separLine2a, separLineLp2);

        }
        // Shows the popup next to the anchor view and passes the current theme index.
        popup.show(act, anchor, ThemeUtils.getThemeIndex(act));
    }


}
