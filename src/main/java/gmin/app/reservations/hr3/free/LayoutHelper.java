package gmin.app.reservations.hr3.free;

import android.app.Activity;
import android.view.View;

/**
 * Keeps the employee name bar (empl_left_bar_sv) and the grid rows (schedule_rows_sv) of the
 * employee grids scrolled to the same height, whichever of the two the user scrolls. Setting the
 * listeners again replaces them, so this can run on every rebuild.
 */
public class LayoutHelper {

    public static void prepare(Activity activity) {
        final SyncedScrollView bar = (SyncedScrollView) activity.findViewById(R.id.empl_left_bar_sv);
        final SyncedScrollView rows = (SyncedScrollView) activity.findViewById(R.id.schedule_rows_sv);
        bar.setScrollListener(new ScrollListener() {
            @Override
            public void onScrollChanged(View scrollView, int x, int y, int oldx, int oldy) {
                if (rows.getScrollY() != y) rows.scrollTo(rows.getScrollX(), y);
            }
        });
        rows.setScrollListener(new ScrollListener() {
            @Override
            public void onScrollChanged(View scrollView, int x, int y, int oldx, int oldy) {
                if (bar.getScrollY() != y) bar.scrollTo(bar.getScrollX(), y);
            }
        });
    }
}
