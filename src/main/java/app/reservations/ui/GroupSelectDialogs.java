/*
 * Builds a popup listing customer groups as buttons and reports the chosen group's id back through
 * a Handler callback. showGroupSelectDialog loads the groups, sets shared layout params and hands
 * off to data2View, which creates one button per available group. Each button dismisses the popup
 * and calls sendGroupIdMessage, which posts the id to the callback.
 */
package app.reservations.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import gmin.app.reservations.hr3.free.R;

import java.util.ArrayList;

import app.reservations.dialog.PopupDialog;

public class GroupSelectDialogs {
	public static void showGroupSelectDialog(final Activity activity,View view,	DatabaseHelper2 dbh, final Handler.Callback callback) {
		final PopupDialog dlg = new PopupDialog();
		dlg.create(activity, R.layout.cu_group_select_dialog);
		final View dialogView = dlg.getContentView();
		final PopupWindow popupWindow = dlg.getPopupWindow();
		dlg.setTitle(activity.getString(R.string.text_Group));
		final ArrayList<EmployeeRecord> groups = CustomerGroupDao.listGroups(activity,dbh);

		// With no groups the method returns before show, so no popup appears and the callback
		// never fires.
		if (groups==null) return;
		if (groups.size()==0) return;

		LinearLayout llagth = (LinearLayout) dialogView.findViewById(R.id.items_list_ll);
		llagth.removeAllViews();

		LinearLayout.LayoutParams lparamsw = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins scale the dialog margin dimension; e.g. 20 px gives 12 px left and right, and
		// (int) 10.4 = 10 px below.
		lparamsw.leftMargin = lparamsw.rightMargin = (int) (activity.getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin) * 0.6f);
		lparamsw.bottomMargin = (int) (activity.getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin) * 0.52f);
		lparamsw.topMargin = 0;

		// The same LayoutParams object is passed to every button that is added.
		data2View(groups, callback, activity, dialogView, popupWindow, lparamsw);

		dlg.show(activity, view, ThemeUtils.getThemeIndex(activity));
	}


	// adds one button per available group
	private static void data2View(ArrayList<EmployeeRecord> groups, final Handler.Callback callback, final Activity activity, View dialogView,
			final PopupWindow popupWindow, LinearLayout.LayoutParams lparamsw) {
		for (int i = 0; i < groups.size(); i++) {
			ContentValues serviceContentValues = groups.get(i).getValues();
			long cug_Id = groups.get(i).getId();
            // Groups whose available flag is 0 get no button.
            if (serviceContentValues.getAsInteger(activity.getString(R.string.tc_cugrp_available))==0) continue;

            int cug_const_Id = serviceContentValues.getAsInteger(activity.getString(R.string.tc_cugrp_const_id));
            // A final copy is needed so the click listener can capture the id.
            final long cug_Id_f=cug_Id;
			String rsv_service_para = serviceContentValues.getAsString(activity.getString(R.string.tc_cugrp_name));
			Button btn1 = new Button(activity);
			btn1.setBackgroundResource(CustomerGroupDao.getServantIcon(activity, cug_const_Id));
			ThemeUtils.setButtonTextAppearance(activity, btn1, R.style.dialog_menu_item_style);
			btn1.setSingleLine();
			btn1.setEllipsize(TextUtils.TruncateAt.END);
			btn1.setTextColor(0xFFFFFFFF);
			btn1.setText(rsv_service_para);

			int padj = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight);
			int padj2 = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding);
			btn1.setPadding(padj,padj2,padj,padj2);

			btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing before sending means the popup is already gone when the callback
					// runs.
					popupWindow.dismiss();
					sendGroupIdMessage(v, callback, cug_Id_f);
				}
			});

			((LinearLayout) dialogView.findViewById(R.id.items_list_ll)).addView(btn1, lparamsw);
		}
	}

	public static boolean sendGroupIdMessage(View v, Handler.Callback callback, long group_id) {
		// The Handler is bound to the calling thread's Looper, so the callback runs later on that
		// thread rather than inside this call; msg.obj carries the group id as a Long.
		Handler uHandler = new Handler(callback);
		Message msg = new Message();
		msg.obj = new Long(group_id);
		uHandler.sendMessage(msg);//<--------message to callback
		return true;
	}
}
