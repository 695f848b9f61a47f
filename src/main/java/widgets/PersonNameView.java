package widgets;

import android.content.Context;
import android.widget.TextView;

/** The name label of a person row (the caller passes the person's customer id). */
public class PersonNameView extends TextView {

    public PersonNameView(Context context, long personId) {
        super(context);
    }
}
