package common;

import android.content.Context;

/**
 * Records when data of a kind last changed (kind 2 = appointments), as a timestamp in the app's
 * shared preferences under "chg_" + kind.
 */
public class ChangeTracker {

    public void markChanged(Context context, long timeMillis, int kind) {
        context.getSharedPreferences("change_tracker", Context.MODE_PRIVATE)
                .edit().putLong("chg_" + kind, timeMillis).apply();
    }
}
