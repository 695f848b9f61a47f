/*
 * Runnable posted to the UI handler while the ticker is paused; it redraws the play button and
 * text colour as stopped.
 */
package app.reservations.ui;

class ResetPlayButtonTask implements Runnable {
    final TimerLoop loop;

    ResetPlayButtonTask(TimerLoop loop) {
        this.loop = loop;
    }

    @Override
    public void run() {
        loop.owner.updatePlayButton(
                loop.activity,
                loop.playButton,
                loop.timeView,
                false
        );
    }
}
