package app.reservations.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.reservations.ui.ThemeUtils;
import gmin.app.reservations.hr3.free.R;

/**
 * A popup menu: a title line above the given layout, shown in a PopupWindow centred over the anchor's window.
 * Use: create(context, layout), then find the items in getContentView(), setTitle, show.
 */
public class PopupDialog {
    private View contentView;
    private PopupWindow popupWindow;
    private TextView titleView;

    public void create(Context context, int layoutId) {
        LinearLayout frame = new LinearLayout(context);
        frame.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        frame.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        ThemeUtils.setTextViewAppearance(context, titleView, R.style.dialog_menu_item_style);
        titleView.setTextColor(ThemeUtils.getThemeColor(context, android.R.attr.textColorPrimary));
        titleView.setVisibility(View.GONE);
        // wrap_content: a match_parent child would not count towards the popup's width, and the title was cut
        frame.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView = LayoutInflater.from(context).inflate(layoutId, frame, false);
        frame.addView(contentView);
        popupWindow = new PopupWindow(frame, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
    }

    public View getContentView() {
        return contentView;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Shows the popup centred over the anchor's window; themeIdx is the ThemeUtils index the content was inflated with. */
    public void show(Context context, View anchor, int themeIdx) {
        popupWindow.setBackgroundDrawable(new ColorDrawable(
                ThemeUtils.getThemeColor(context, android.R.attr.colorBackground)));
        popupWindow.setElevation(8 * context.getResources().getDisplayMetrics().density);
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
