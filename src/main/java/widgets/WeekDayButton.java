package widgets;

import android.app.Activity;
import android.widget.Button;

/**
 * The date button of one day in the calendar header. It carries its date; highlighted marks
 * today's button.
 */
public class WeekDayButton extends Button {
    public int year;
    public int month;
    public int day;
    public int dayOfWeek;
    public boolean highlighted;

    public WeekDayButton(Activity activity, int year, int month, int day, int dayOfWeek,
                         boolean active, boolean today) {
        super(activity);
        this.year = year;
        this.month = month;
        this.day = day;
        this.dayOfWeek = dayOfWeek;
        this.highlighted = today;
        // a day that is not among the shown working days is drawn dimmed
        if (!active) setAlpha(0.6f);
    }
}
