/*
 * Runnable posted to the UI handler that hides the loop's time view entirely.
 */
package app.reservations.ui;

import android.view.View;

class HideViewTask implements Runnable {
    final TimerLoop loop;

    HideViewTask(TimerLoop loop) {
        this.loop = loop;
    }

    @Override
    public void run() {
        loop.timeView.setVisibility(View.GONE);
    }
}
