// Stand-in for the Play-services task (com.google.android.gms.tasks.Task), completed when created.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    /**
     * Runs the listener at once on the calling thread and ignores the activity, unlike Play
     * services, which posts it to the main thread.
     */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
