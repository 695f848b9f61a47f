package widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.CheckBox;

/**
 * A person row's check box carrying the person's id; -1 marks the select-all box.
 */
@SuppressLint("AppCompatCustomView")
public class PersonCheckBox extends CheckBox {
    public long personId;

    public PersonCheckBox(Context context, long personId) {
        super(context);
        this.personId = personId;
    }
}
