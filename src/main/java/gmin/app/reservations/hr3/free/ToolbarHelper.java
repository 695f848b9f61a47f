package gmin.app.reservations.hr3.free;

import android.app.Activity;
import android.view.View;

/**
 * Keeps the day header bar (date_buttons_hsv) and the grid rows (schedule_rows_hsv) of the
 * employee grids scrolled to the same column, whichever of the two the user scrolls. Setting the
 * listeners again replaces them, so this can run on every rebuild.
 */
public class ToolbarHelper {

    public static void prepare(Activity activity) {
        final SyncedHorizontalScrollView header = (SyncedHorizontalScrollView) activity.findViewById(R.id.date_buttons_hsv);
        final SyncedHorizontalScrollView rows = (SyncedHorizontalScrollView) activity.findViewById(R.id.schedule_rows_hsv);
        header.setScrollListener(new ScrollListener() {
            @Override
            public void onScrollChanged(View scrollView, int x, int y, int oldx, int oldy) {
                if (rows.getScrollX() != x) rows.scrollTo(x, rows.getScrollY());
            }
        });
        rows.setScrollListener(new ScrollListener() {
            @Override
            public void onScrollChanged(View scrollView, int x, int y, int oldx, int oldy) {
                if (header.getScrollX() != x) header.scrollTo(x, header.getScrollY());
            }
        });
    }
}
