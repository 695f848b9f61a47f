// Stand-in for the Play-services Task under the minified name f4.i_2 (Task):
// b = addOnCompleteListener(Activity, listener), o = isSuccessful. Completed when created.
package f4;

import android.app.Activity;

public class i_2<T> {
    private final boolean successful;

    public i_2(boolean successful) {
        this.successful = successful;
    }

    public i_2<T> b(Activity activity, d_2<T> listener) {
        listener.a(this);
        return this;
    }

    public boolean o() {
        return successful;
    }
}
