package gmin.app.reservations.hr3.free;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.CheckBox;

/**
 * A row's check box carrying the id of the record the row shows (reservation, group, employee),
 * so the selection can be read back from the view tree.
 */
@SuppressLint("AppCompatCustomView")
public class RecipientCheckBox extends CheckBox {
    private long recordId;

    public RecipientCheckBox(Context context, long recordId) {
        super(context);
        this.recordId = recordId;
    }

    public long getRecordId() {
        return recordId;
    }
}
