package gmin.app.reservations.hr3.free;

import android.app.Activity;
import android.os.Handler;

import app.reservations.ui.PopupDialogs;

/** The main screen's menu: a popup of the app_opt_* items; the chosen item's id goes to the callback in arg1. */
public class MainMenu {
    public void show(Activity activity, Handler.Callback callback) {
        PopupDialogs.showActionPopup(activity, callback, R.layout.app_opt_menu_dlg,
                new int[]{R.id.app_opt_customers, R.id.app_opt_tasks, R.id.app_opt_employee,
                        R.id.app_opt_grpmsg, R.id.app_opt_save2file, R.id.app_opt_settings,
                        R.id.app_opt_dayWeekSwitch, R.id.app_opt_search},
                activity.getString(R.string.app_name), activity.findViewById(R.id.menu_btn));
    }
}
