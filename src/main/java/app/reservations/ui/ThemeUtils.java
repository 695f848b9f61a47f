/*
 * Applies and reports the user's colour theme and offers small UI helpers built on it. The theme
 * index lives in the shared preferences file "athp" under the key "ati" as a number from 0 to 6.
 * applyTheme, applyDialogTheme and setThemeButtonText each map that index to a style or label,
 * while switchTheme advances it and restarts the activity so the new style takes effect.
 * getThemeResourceId and getThemeColor resolve attributes against whatever theme the context
 * currently has. The remaining helpers bridge the API 23 change to setTextAppearance and build
 * hint and message dialogs.
 */
package app.reservations.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import gmin.app.reservations.hr3.free.R;

import app.reservations.dialog.ThemedDialog;

public class ThemeUtils {
    public static void setButtonTextAppearance(Context context, Button button, int style) {
        // setTextAppearance(int) exists only from API 23, so older releases need the overload that
        // takes a Context.
        if (Build.VERSION.SDK_INT < 23) {
            button.setTextAppearance(context, style);
        } else {
            button.setTextAppearance(style);
        }
    }

    public static void setDialogTitleStyle(Dialog dialog) {
        // Dialogs without a system title view are left as they are.
        if (dialog.findViewById(android.R.id.title) == null) return;

        if (Build.VERSION.SDK_INT < 23) {
            ((TextView) dialog.findViewById(android.R.id.title)).setTextAppearance(
                    dialog.getContext(), R.style.dialog_menu_item_style);
        } else {
            ((TextView) dialog.findViewById(android.R.id.title)).setTextAppearance(
                    R.style.dialog_menu_item_style);
        }
    }

    public static void setTextViewAppearance(Context context, TextView textView, int style) {
        if (Build.VERSION.SDK_INT < 23) {
            textView.setTextAppearance(context, style);
        } else {
            textView.setTextAppearance(style);
        }
    }

    /**
     * Returns the stored index, 0 when none is stored, and -1 only if reading preferences throws.
     */
    public static int getThemeIndex(Context context) {
        int uiThIndx = -1;
        try {
            SharedPreferences prefs = context.getSharedPreferences("athp", 0);
            uiThIndx = prefs.getInt("ati", 0);
        } catch (Exception e) {
        }
        return uiThIndx;
    }

    /**
     * Resolves an attribute from the context's current theme to the resource it references. It
     * returns 0 when the attribute is not set or any step throws. EmployeeButtonAnimator uses it
     * to pick icons.
     */
    public static int getThemeResourceId(Context context, int typedArrayIndx) {
        int result = 0;
        try {
            SharedPreferences prefs = context.getSharedPreferences("athp", 0);
            prefs.getInt("ati", 0);

            TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{
                    typedArrayIndx});
            result = typedArray.getResourceId(0, 0);
            typedArray.recycle();

        } catch (Exception e) {
        }
        return result;
    }

    public static int getThemeColor(Context context, int typedArrayIndx) {
        int result = 0;
        try {
            SharedPreferences prefs = context.getSharedPreferences("athp", 0);
            prefs.getInt("ati", 0);

            TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{
                    typedArrayIndx});
            // The inner catch keeps a failed color lookup from skipping recycle; the result then
            // stays 0.
            try {
                result = typedArray.getColor(0, 0);
            } catch (Exception e0) {
            }
            typedArray.recycle();
        } catch (Exception e) {
        }
        return result;
    }

    public static void hideKeyboard(Context context, View viewToHideParent) {
        // context must be an Activity, otherwise the cast throws ClassCastException.
        Activity activity = (Activity) context;
        if (activity.getCurrentFocus() != null) {
            // Only text-input focus triggers hiding. The keyboard is hidden through
            // viewToHideParent's window token, and that view then gives up focus.
            if (activity.getCurrentFocus() instanceof EditText ||
                    activity.getCurrentFocus() instanceof AutoCompleteTextView) {
                InputMethodManager imm =
                        (InputMethodManager) context.getApplicationContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(viewToHideParent.getWindowToken(), 0);
                viewToHideParent.clearFocus();
            }
        }
    }

    public static void applyDialogTheme(final Activity activity) {
        try {
            SharedPreferences prefs = activity.getSharedPreferences("athp", 0);
            int uiThIndx = prefs.getInt("ati", 0);

            // An index outside 0 to 6 leaves the activity's current theme unchanged. Unlike
            // applyTheme, a missing value reads as 0 and nothing is written.
            switch (uiThIndx) {
                case 0:
                    activity.setTheme(R.style.Local_CUSTOM_BLACK_DLG);
                    break;
                case 1:
                    activity.setTheme(R.style.Local_CUSTOM_DARK_BLUE_DLG);
                    break;
                case 2:
                    activity.setTheme(R.style.Local_CUSTOM_GRAPHITE_DLG);
                    break;
                case 3:
                    activity.setTheme(R.style.Local_CUSTOM_DARK_PURPLE_DLG);
                    break;
                case 4:
                    activity.setTheme(R.style.Local_CUSTOM_LIGHT_BLUE_DLG);
                    break;
                case 5:
                    activity.setTheme(R.style.Local_CUSTOM_LIGHT_BLUE2_DLG);
                    break;
                case 6:
                    activity.setTheme(R.style.Local_CUSTOM_LIGHT_BLUE3_DLG);
                    break;
            }
        } catch (Exception e) {
        }
    }

    public static void applyTheme(final Activity activity) {
        try {
            SharedPreferences prefs = activity.getSharedPreferences("athp", 0);
            // -1 marks a first run: index 4 is stored and applied, so later reads of "ati" find a
            // value. Like any setTheme call, this must happen before the activity inflates its
            // views.
            int uiThIndx = prefs.getInt("ati", -1);
            if (uiThIndx == -1) {
                uiThIndx = 4; // default light blue
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("ati", uiThIndx);
                editor.commit();
            }

            switch (uiThIndx) {
                case 0:
                    activity.setTheme(R.style.Local_CUSTOM_BLACK);
                    break;
                case 1:
                    activity.setTheme(R.style.Local_CUSTOM_DARK_BLUE);
                    break;
                case 2:
                    activity.setTheme(R.style.Local_CUSTOM_GRAPHITE);
                    break;
                case 3:
                    activity.setTheme(R.style.Local_CUSTOM_DARK_PURPLE);
                    break;
                case 4:
                    activity.setTheme(R.style.Local_CUSTOM_LIGHT_BLUE);
                    break;
                case 5:
                    activity.setTheme(R.style.Local_CUSTOM_LIGHT_BLUE2);
                    break;
                case 6:
                    activity.setTheme(R.style.Local_CUSTOM_LIGHT_BLUE3);
                    break;
            }
        } catch (Exception e) {
        }
    }

    public static void setThemeButtonText(final Activity activity, Button button) {
        int uiThIndx = 0;
        try {
            SharedPreferences prefs = activity.getSharedPreferences("athp", 0);
            uiThIndx = prefs.getInt("ati", 0);

            String text;
            switch (uiThIndx) {
                case 0:
                    text = activity.getString(R.string.text_uiTheme0_name);
                    break;
                case 1:
                    text = activity.getString(R.string.text_uiTheme1_name);

                    break;
                case 2:
                    text = activity.getString(R.string.text_uiTheme2_name);
                    break;
                case 3:
                    text = activity.getString(R.string.text_uiTheme3_name);
                    break;
                case 4:
                    text = activity.getString(R.string.text_uiTheme4_name);
                    break;
                case 5:
                    text = activity.getString(R.string.text_uiTheme5_name);
                    break;
                case 6:
                    text = activity.getString(R.string.text_uiTheme6_name);
                    break;
                // An unknown index leaves the button text as it was.
                default:
                    return;
            }
            button.setText(text);
        } catch (Exception e) {
        }
    }

    /**
     * Shows a cancelable, untitled hint with up to two messages; a null or empty message hides its
     * text view.
     */
    public static void showHintDialog(Context context, String messageTWhite,
                                      String messageBlue, final Handler.Callback okButtonCb) {
        final ThemedDialog mHintDialog =
                new ThemedDialog(context, R.style.notitle_dialog_style);
        mHintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mHintDialog.setContentView(R.layout.usage_hint_dlg);
        mHintDialog.findViewById(R.id.dnsa_rl).setVisibility(View.GONE);
        mHintDialog.setCancelable(true);

        if (messageTWhite == null || messageTWhite.isEmpty()) {
            mHintDialog.findViewById(R.id.hint_tv_white).setVisibility(View.GONE);
        } else {
            ((TextView) mHintDialog.findViewById(R.id.hint_tv_white)).setText(messageTWhite);
        }
        if (messageBlue == null || messageBlue.isEmpty()) {
            mHintDialog.findViewById(R.id.hint_tv_blue).setVisibility(View.GONE);
        } else {
            ((TextView) mHintDialog.findViewById(R.id.hint_tv_blue)).setText(messageBlue);
            mHintDialog.findViewById(R.id.hint_tv_blue).setVisibility(View.VISIBLE);
        }
        mHintDialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okButtonCb != null) {
                    // The Handler binds to the looper of the thread running the click, so the
                    // callback runs later on that thread, after dismiss. arg1 = 1 marks the OK
                    // press.
                    Handler h = new Handler(okButtonCb);
                    Message m = new Message();
                    m.arg1 = 1;
                    h.sendMessage(m);
                }
                mHintDialog.dismiss();
            }
        });

        mHintDialog.show();
    }

    /**
     * Shows a non-cancelable message that closes itself after 1200 ms if it is still showing; the
     * returned dialog lets the caller close it earlier. The Handler needs a looper on the calling
     * thread, normally the main thread.
     */
    public static Dialog showMessageDialog(Context context, String message) {
        final Dialog mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.tmessage);
        // The try covers layouts without a title view, where findViewById returns null and
        // setVisibility throws.
        try {
            ((TextView) mDialog.findViewById(android.R.id.title)).setVisibility(View.GONE);
        } catch (Exception e) {
        }
        setDialogTitleStyle(mDialog);

        mDialog.setCancelable(false);

        ((TextView) mDialog.findViewById(R.id.alert_text1)).setText(message);
        mDialog.show();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null && mDialog.isShowing()) {
                    try {
                        mDialog.cancel();
                    } catch (Exception e) {
                    }
                }
            }
        }, 1200);
        return mDialog;
    }

    public static void switchTheme(final Activity activity) {
        int uiThIndx = 0;
        try {
            SharedPreferences prefs = activity.getSharedPreferences("athp", 0);
            SharedPreferences.Editor editor = prefs.edit();
            uiThIndx = prefs.getInt("ati", 0) + 1;

            // Cycles the index: 6 + 1 = 7 wraps to 0, and a missing value starts at 0 + 1 = 1.
            uiThIndx = (uiThIndx <= 6) ? uiThIndx : 0;
            editor.putInt("ati", uiThIndx);
            editor.commit();
        } catch (Exception e) {
        }

        // The running-circle progress view is shown during the 300 ms before the restart, so the
        // activity's layout must contain both ids.
        activity.findViewById(R.id.running_circle_progress_rl).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.progress_spinner_tv).setVisibility(View.GONE);

        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                // Finishing and restarting the same activity class lets the new instance apply the
                // stored index, since a theme cannot change views already inflated. RESULT_OK is
                // set for whichever activity started this one.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                activity.startActivity(new Intent(activity, activity.getClass()));
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }, 300);
    }
}
