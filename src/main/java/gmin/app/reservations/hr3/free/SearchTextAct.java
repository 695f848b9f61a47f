/*
 * Shows a text passed in by the caller and, after every edit of the search box, highlights each
 * case-insensitive occurrence of the typed string and shows how many there are. The whole text is
 * marked again from scratch on each change, so earlier highlights never linger.
 */
package gmin.app.reservations.hr3.free;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import app.reservations.ui.ThemeUtils;

/**
 * Shows the text given in the "tx" extra and marks every place where the typed search text
 * occurs (case-insensitive), with the number of matches.
 */
public class SearchTextAct extends Activity {
    /**
     * The text being searched; it is never null after onCreate, because a missing extra becomes an
     * empty string.
     */
    private String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_text_act);
        text = getIntent().getStringExtra("tx");
        if (text == null) text = "";
        ((TextView) findViewById(R.id.text_view)).setText(text);
        ((EditText) findViewById(R.id.search_input)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            // Only the finished edit matters, so the other two callbacks stay empty.
            @Override public void afterTextChanged(Editable s) {
                markMatches(s.toString());
            }
        });
    }

    private void markMatches(String lookFor) {
        Spannable marked = new SpannableString(text);
        int count = 0;
        // An empty search marks nothing and leaves the count label blank instead of showing zero.
        if (!lookFor.isEmpty()) {
            String lower = text.toLowerCase();
            int color = ThemeUtils.getThemeColor(this, R.attr.textYellowColor);
            // Each search restarts one character after the last hit, so overlapping matches count
            // separately: "aa" in "aaa" is marked at 0 and at 1, a count of 2.
            for (int i = lower.indexOf(lookFor.toLowerCase()); i >= 0; i = lower.indexOf(lookFor.toLowerCase(), i + 1)) {
                marked.setSpan(new BackgroundColorSpan(color), i, i + lookFor.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                count++;
            }
        }
        ((TextView) findViewById(R.id.text_view)).setText(marked);
        ((TextView) findViewById(R.id.found_label)).setText(lookFor.isEmpty() ? "" : getString(R.string.cust_found, count));
    }
}
