package gmin.app.reservations.hr3.free;

import android.view.View;

/** Told of every scroll change of a SyncedScrollView or SyncedHorizontalScrollView. */
public interface ScrollListener {
    void onScrollChanged(View view, int x, int y, int oldX, int oldY);
}
