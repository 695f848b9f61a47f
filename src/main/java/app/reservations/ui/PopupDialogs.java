/*
 * Shows a popup built from a given layout and reports which of the listed views was clicked,
 * passing that view's id to a Handler callback.
 */
package app.reservations.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;

import app.reservations.dialog.PopupDialog;

public class PopupDialogs {
	public static void showActionPopup(final Activity activity,final Handler.Callback callback,int res_id, final int[] idList,String ppup_header,View view) {
		final PopupDialog dlg=new PopupDialog();
		 dlg.create(activity, res_id);
		 final View  dialogView=dlg.getContentView();
		 final PopupWindow popupWindow=dlg.getPopupWindow();
		 dlg.setTitle(ppup_header);
	    
       // Every id in idList must exist in the res_id layout; otherwise findViewById returns null
       // and setOnClickListener throws.
       for (int i=0; i<idList.length;i++) {
       	View btn1=dialogView.findViewById(idList[i]);
       	btn1.setOnClickListener(new View.OnClickListener() {
   			@Override
   			public void onClick(View v) {
   				popupWindow.dismiss();
   				sendViewIdMessage(v, callback);
   			}
   		});  	   		
       }
       dlg.show(activity, view, ThemeUtils.getThemeIndex(activity));
	}
	public static boolean sendViewIdMessage(View v, Handler.Callback callback) {
		Handler uHandler = new Handler(callback);
		Message msg = new Message();
		// Receivers tell the choices apart by arg1, which holds the clicked view's id.
		msg.arg1 = v.getId();
		uHandler.sendMessage(msg);
		return true;
	}
}
