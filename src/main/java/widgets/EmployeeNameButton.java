package widgets;

import android.app.Activity;
import android.widget.Button;

/**
 * An employee's name button under a day in the calendar header. It keeps the day it belongs to;
 * an employee who does not work that day is drawn dimmed.
 */
public class EmployeeNameButton extends Button {
    private int year;
    private int month;
    private int day;

    public EmployeeNameButton(Activity activity, long employeeId, boolean enabled) {
        super(activity);
        if (!enabled) setAlpha(0.5f);
    }

    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
