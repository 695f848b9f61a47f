/*
 * Shows a full-width popup at the bottom of the screen with the search date range and, optionally,
 * text-search checkboxes. Each user action is reported to a Handler.Callback as the id of the view
 * used. The checkbox states live in the app's private SharedPreferences, default to true, and are
 * saved on every change before the popup closes. The from, to, delete and save buttons carry no
 * data of their own, so the callback acts on the id alone. After the popup is shown, the window
 * behind it is dimmed.
 */
package app.reservations.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import gmin.app.reservations.hr3.free.R;

import java.util.Calendar;
import java.util.Locale;

public class SearchOptionsPopup {
    /**
     * The option's view id goes in arg1 and is delivered through a Handler on the calling thread's
     * Looper, so the callback runs after the popup has been dismissed.
     */
    private void sendOptionAndDismiss(int opt, PopupWindow popupDlg, Handler.Callback callback) {
        Handler handler = new Handler(callback);
        Message msg = new Message();
        msg.arg1 = opt;
        handler.sendMessage(msg);
        popupDlg.dismiss();
    }

    public void showSearchOptions(final Activity activity, final Handler.Callback callback, Calendar searchFrom, Calendar searchTo, boolean showList) {

        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View popupView = layoutInflater.inflate(R.layout.search_options_dialog, null, false);
        // Full width and wrapped height; the last argument makes the popup focusable so that it
        // takes input.
        final PopupWindow popupDlg = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        ((Button) popupView.findViewById(R.id.srch_opt_from)).setText(String.format(Locale.getDefault(), "%te %tb %tY",
                searchFrom, searchFrom, searchFrom));
        ((Button) popupView.findViewById(R.id.srch_opt_to)).setText(String.format(Locale.getDefault(), "%te %tb %tY",
                searchTo, searchTo, searchTo));

        View cboxesLL = popupView.findViewById(R.id.textsearch_cboxes_ll);
        // When showList is false the checkbox block is hidden and gets no listeners, so only the
        // four buttons can report.
        if (!showList) {
            cboxesLL.setVisibility(View.GONE);
        }
        else {
            cboxesLL.setVisibility(View.VISIBLE);
            // The stored states are applied before the listeners are attached, so restoring them
            // neither saves anything nor closes the popup.
            SharedPreferences shPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

            ((CheckBox) popupView.findViewById(R.id.opt_title_cb)).setChecked(shPref.getBoolean(activity.getString(R.string.appShPref_searchInTitle), true));
            ((CheckBox) popupView.findViewById(R.id.opt_descr_cb)).setChecked(shPref.getBoolean(activity.getString(R.string.appShPref_searchInDescr), true));
            ((CheckBox) popupView.findViewById(R.id.opt_highlight_cb)).setChecked(shPref.getBoolean(activity.getString(R.string.appShPref_highlightText), true));

            ((CheckBox) popupView.findViewById(R.id.opt_title_cb)).setOnCheckedChangeListener(
                    new CheckBox.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // Every tick or untick is committed synchronously and then closes the
                            // popup, so only one checkbox can change per showing.
                            SharedPreferences shPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                            SharedPreferences.Editor shPrefEditor = shPref.edit();
                            shPrefEditor.putBoolean(activity.getString(R.string.appShPref_searchInTitle), isChecked);
                            shPrefEditor.commit();
                            sendOptionAndDismiss(R.id.opt_title_cb, popupDlg, callback);
                        }
                    });
            ((CheckBox) popupView.findViewById(R.id.opt_descr_cb)).setOnCheckedChangeListener(
                    new CheckBox.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            SharedPreferences shPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                            SharedPreferences.Editor shPrefEditor = shPref.edit();
                            shPrefEditor.putBoolean(activity.getString(R.string.appShPref_searchInDescr), isChecked);
                            shPrefEditor.commit();
                            sendOptionAndDismiss(R.id.opt_descr_cb, popupDlg, callback);
                        }
                    });

            ((CheckBox) popupView.findViewById(R.id.opt_highlight_cb)).setOnCheckedChangeListener(
                    new CheckBox.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            SharedPreferences shPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                            SharedPreferences.Editor shPrefEditor = shPref.edit();
                            shPrefEditor.putBoolean(activity.getString(R.string.appShPref_highlightText), isChecked);
                            shPrefEditor.commit();
                            sendOptionAndDismiss(R.id.opt_highlight_cb, popupDlg, callback);
                        }
                    });
        }
        // Each listener captures its own loop id, so a click reports the id of the button pressed.
        int[] optionButtons = new int[]{R.id.srch_opt_from, R.id.srch_opt_to, R.id.srch_opt_del, R.id.srch_opt_save};
        for (int id : optionButtons)
            popupView.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendOptionAndDismiss(id, popupDlg, callback);
                }
            });

        popupDlg.setAnimationStyle(R.style.ActFotterMenuPopupAnimation2);
        // The popup is shown over the window that holds menu_btn, aligned to the bottom.
        popupDlg.showAtLocation(
                (View) activity.findViewById(R.id.menu_btn), Gravity.BOTTOM, 0, 0);

        final View container;
        // From API 23 the code takes the content view's parent as the popup's root view; below
        // that it takes the content view itself. The cast to WindowManager.LayoutParams depends on
        // that view being the window root, and the root exists only after showAtLocation has run.
        if (Build.VERSION.SDK_INT >= 23) {
            container = (View) popupDlg.getContentView().getParent();
        } else {
            container = popupDlg.getContentView();
        }
        if (container != null) {
            // dim the underlying content
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams context = (WindowManager.LayoutParams) container.getLayoutParams();
            // FLAG_DIM_BEHIND with a dim amount of 0.4 on the 0-to-1 scale darkens what lies
            // behind the popup, and updateViewLayout applies the change to the window that is
            // already shown.
            context.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            context.dimAmount = 0.4f;
            wm.updateViewLayout(container, context);
        }
    }
}
