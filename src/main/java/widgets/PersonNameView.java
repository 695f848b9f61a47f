package widgets;

import android.content.Context;
import android.widget.TextView;

/** The name label of a person row: a TextView that knows which person (customer id) it shows. */
public class PersonNameView extends TextView {

    private final long personId;

    public PersonNameView(Context context, long personId) {
        super(context);
        this.personId = personId;
    }
}
