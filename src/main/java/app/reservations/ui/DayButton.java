package app.reservations.ui;

import android.content.Context;
import android.widget.Button;

/**
 * A day cell of the month picker: a Button that carries the date it stands for (month zero-based,
 * as in Calendar), read back by its click listener.
 */
public class DayButton extends Button {

    public int year;
    public int month;
    public int day;

    public DayButton(Context context, int year, int month, int day) {
        super(context);
        this.year = year;
        this.month = month;
        this.day = day;
    }
}
