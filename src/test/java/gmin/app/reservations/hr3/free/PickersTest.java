/*
 * Drives the date and time picker screens the way a user would and checks what each hands back in
 * its result intent. Each test builds the activity from an intent holding the starting values,
 * clicks views found by id, then reads the result code and intent from the activity's Robolectric
 * shadow. tapDay and tapValue search the built layouts for the child holding the wanted number and
 * click it, or fail the test when none matches. setUp runs before each test so the configuration
 * database exists first.
 */
package gmin.app.reservations.hr3.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TableLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.DayButton;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    @Before
    public void setUp() {
        // Creates the configuration database with the "en" setting only when it is missing, so
        // each test starts with one present.
        new ConfigDatabaseSetup(RuntimeEnvironment.getApplication()).createDatabaseIfMissing("en");
    }

    @Test
    public void datePickerReturnsTheTappedDayOfTheNextMonth() {   // J14
        // The picker opens on month 0 of 2030, day 15, and "svi" carries a button id that must
        // come back unchanged in the result.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), DatePickerAct.class)
                .putExtra("svi", R.id.date_btn).putExtra("y", 2030).putExtra("m", 0).putExtra("d", 15);
        DatePickerAct picker = Robolectric.buildActivity(DatePickerAct.class, in).setup().get();
        // One step right moves the shown month from 0 to 1, so the day tapped next is day 20 of
        // month 1, as the result asserts.
        picker.findViewById(R.id.date_arr_right).performClick();
        tapDay(picker.findViewById(R.id.month_days_table), 20);

        Intent out = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(R.id.date_btn, out.getIntExtra("svi", -1));
        assertEquals(2030, out.getIntExtra("to_year", -1));
        assertEquals(1, out.getIntExtra("to_month", -1));
        assertEquals(20, out.getIntExtra("to_day", -1));
        // "fd" returns the starting day 15, not the tapped 20.
        assertEquals(15, out.getIntExtra("fd", -1));
    }

    @Test
    public void timePickerReturnsTheTappedHourAndMinute() {   // J14
        // The picker opens at 9:00, with "mg" and "tt" passed exactly as given.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), TimePickerDlgAct.class)
                .putExtra("h", 9).putExtra("m", 0).putExtra("mg", 5).putExtra("svi", R.id.time_btn).putExtra("tt", "");
        TimePickerDlgAct picker = Robolectric.buildActivity(TimePickerDlgAct.class, in).setup().get();
        tapValue(picker.findViewById(R.id.hr_ll), 14);
        tapValue(picker.findViewById(R.id.mins_ll), 35);
        // Tapping values here sets no result by itself; the OK button is clicked before the result
        // intent is read.
        picker.findViewById(R.id.dlg_ok_btn).performClick();

        Intent out = shadowOf(picker).getResultIntent();
        assertEquals(R.id.time_btn, out.getIntExtra("svi", -1));
        assertEquals(14, out.getIntExtra("h", -1));
        assertEquals(35, out.getIntExtra("m", -1));
        // "fh" returns the starting hour 9, while "h" and "m" hold the tapped 14 and 35.
        assertEquals(9, out.getIntExtra("fh", -1));
    }

    /**
     * Walks every row of the month table and clicks the first DayButton whose day matches and
     * which has a click listener. A matching button without a listener is skipped and the search
     * goes on. If nothing matches, an AssertionError fails the test instead of letting it go on
     * without a tap.
     */
    private static void tapDay(TableLayout table, int day) {
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++)
                if (row.getChildAt(c) instanceof DayButton && ((DayButton) row.getChildAt(c)).day == day
                        && row.getChildAt(c).hasOnClickListeners()) {
                    row.getChildAt(c).performClick();
                    return;
                }
        }
        throw new AssertionError("no day " + day);
    }

    /**
     * Every child of the column is cast to TimePickerDlgAct.TimeOptionButton, so a child of any
     * other type throws ClassCastException. The first child with the wanted value is clicked, and
     * an AssertionError is thrown when none has it.
     */
    private static void tapValue(ViewGroup column, int value) {
        for (int i = 0; i < column.getChildCount(); i++)
            if (((TimePickerDlgAct.TimeOptionButton) column.getChildAt(i)).getValue() == value) {
                column.getChildAt(i).performClick();
                return;
            }
        throw new AssertionError("no value " + value);
    }
}
