package widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * A customer list row's button; it carries the customer id. A tap on it is handed on to the row
 * that holds it, so the row's click handler runs for taps on the button as well.
 */
public class CustomerButton extends Button {
    public long customerId;

    public CustomerButton(Context context, long customerId) {
        super(context);
        this.customerId = customerId;
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParent() instanceof View) ((View) getParent()).performClick();
            }
        });
    }
}
