package core;

/** The date selected on the main calendar (month 0-based, as in Calendar). */
public class SelectedDate {
    public int year;
    public int month;
    public int day;

    public SelectedDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }
}
