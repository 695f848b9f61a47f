package todolist;

import android.app.Activity;
import android.os.Handler;

import app.reservations.ui.PopupDialogs;
import gmin.app.reservations.hr3.free.R;

/**
 * The task list's own menu: save to file, show done, what to show, list length and history. The
 * chosen item's view id reaches the callback in msg.arg1.
 */
public class OptionsMenuHelper
{
    public void showMenu(Activity activity, Handler.Callback callback)
    {
        PopupDialogs.showActionPopup(activity, callback, R.layout.todo_options_menu,
                new int[] {
                        R.id.act_opt_save2file,
                        R.id.act_opt_showDone,
                        R.id.act_opt_what2show,
                        R.id.act_opt_listLength,
                        R.id.act_opt_history },
                activity.getString(R.string.text_Tasks), activity.findViewById(R.id.menu_btn));
    }
}
