package app.reservations.ui;

import android.content.Context;

/** The same database as DatabaseHelper, under the name most callers use. */
public class DatabaseHelper2 extends DatabaseHelper {
    public DatabaseHelper2(Context context) {
        super(context);
    }
}
