package widgets;

import android.content.Context;
import android.widget.Button;

/**
 * One time slot of the hours column on the main calendar. selected marks the slot the user picked,
 * disabled a slot that offers no menu.
 */
public class HourSlotButton extends Button {
    public boolean selected = false;
    public boolean disabled = false;
    public int hour;
    public int minute;

    public HourSlotButton(Context context, int hour, int minute) {
        super(context);
        this.hour = hour;
        this.minute = minute;
    }
}
