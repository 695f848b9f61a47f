package app.reservations.ui;

import android.content.ContentValues;

/** A table row: its id and its column values. */
public class EmployeeRecord {
    private final long id;
    private final ContentValues values;

    public EmployeeRecord(long id, ContentValues values) {
        this.id = id;
        this.values = values;
    }

    public long getId() {
        return id;
    }

    public ContentValues getValues() {
        return values;
    }
}
