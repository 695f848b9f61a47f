package gmin.app.reservations.hr3.free;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.ReservationDb;

/**
 * Shared parts of the list screens (search by person/text, by group/employee, group message,
 * absences): the delete-selection mode of the check box column, the saved search range and the
 * shortened, optionally highlighted row texts.
 */
public class ExportHelper {

    /** Wires all_cb to check or uncheck every RecipientCheckBox in cb_rows_ll. */
    public static void initSelectionControls(final Activity activity) {
        ((CheckBox) activity.findViewById(R.id.all_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (RecipientCheckBox cb : rowBoxes(activity))
                    cb.setChecked(isChecked);
            }
        });
    }

    /**
     * Switches the delete-selection mode: on shows the select-all row, the check box column and
     * the delete button and hides OK; off does the reverse.
     */
    public static void clearSelection(Activity activity) {
        boolean on = activity.findViewById(R.id.cb_rows_ll).getVisibility() != View.VISIBLE;
        int show = on ? View.VISIBLE : View.GONE;
        activity.findViewById(R.id.allCboxRow_ll).setVisibility(show);
        activity.findViewById(R.id.cb_rows_ll).setVisibility(show);
        activity.findViewById(R.id.delBtn_btn).setVisibility(show);
        activity.findViewById(R.id.ok_btn).setVisibility(on ? View.GONE : View.VISIBLE);
        ((CheckBox) activity.findViewById(R.id.all_cb)).setChecked(false);
    }

    /**
     * countOnly true: returns the number of checked rows. false: deletes the checked reservations
     * and returns how many were deleted.
     */
    public static int countOrDeleteSelected(Activity activity, DatabaseHelper2 dbHelper, boolean countOnly) {
        int n = 0;
        for (RecipientCheckBox cb : rowBoxes(activity)) {
            if (!cb.isChecked())
                continue;
            if (countOnly || ReservationDb.deleteById(cb.getRecordId(), activity, dbHelper))
                n++;
        }
        return n;
    }

    private static ArrayList<RecipientCheckBox> rowBoxes(Activity activity) {
        ArrayList<RecipientCheckBox> boxes = new ArrayList<>();
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.cb_rows_ll);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (!(rows.getChildAt(i) instanceof ViewGroup))
                continue;
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++)
                if (row.getChildAt(j) instanceof RecipientCheckBox)
                    boxes.add((RecipientCheckBox) row.getChildAt(j));
        }
        return boxes;
    }

    /**
     * The saved start (from true) or end of the search range. Unsaved, the range runs from one
     * month ago (00:00) to one month ahead (23:56).
     */
    public static long loadDateRange(Context context, boolean from) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, from ? -1 : 1);
        c.set(Calendar.HOUR_OF_DAY, from ? 0 : 23);
        c.set(Calendar.MINUTE, from ? 0 : 56);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return prefs(context).getLong(context.getString(from ? R.string.appShPref_srchRangeFrom : R.string.appShPref_srchRangeTo),
                c.getTimeInMillis());
    }

    public static void saveDateRange(Context context, boolean from, long millis) {
        prefs(context).edit().putLong(context.getString(from ? R.string.appShPref_srchRangeFrom : R.string.appShPref_srchRangeTo),
                millis).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Cuts text to maxLen characters (adding "...") and, when highlight is set, marks every
     * case-insensitive occurrence of query in bold on a yellow background.
     */
    public static CharSequence highlightMatches(Activity activity, String text, String query, int maxLen, boolean highlight) {
        if (text == null)
            text = "";
        if (text.length() > maxLen)
            text = text.substring(0, maxLen) + "...";
        if (!highlight || query == null || query.trim().isEmpty())
            return text;
        query = query.trim().toLowerCase(Locale.getDefault());
        String lower = text.toLowerCase(Locale.getDefault());
        SpannableString span = new SpannableString(text);
        int at = lower.indexOf(query);
        while (at >= 0 && at + query.length() <= text.length()) {
            span.setSpan(new BackgroundColorSpan(0x99FFEB3B), at, at + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new StyleSpan(Typeface.BOLD), at, at + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            at = lower.indexOf(query, at + query.length());
        }
        return span;
    }
}
