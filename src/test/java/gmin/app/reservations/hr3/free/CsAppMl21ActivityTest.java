/*
 * Tests the main calendar screen under Robolectric, each test starting from the launched
 * CsAppMl21Activity. start builds the activity, makes it visible and opens a DatabaseHelper2 on
 * it. Each test then clicks, touches or long-presses the drawn views and checks the reservation
 * table, the config values or the next started intent. find walks a view tree and collects the
 * views of one class, which is how tests reach appointment buttons, hour slots, employee columns
 * and headers. touch sends raw down and up events through the day container, the route the
 * screen's own gesture handling takes, and holds between them for a long press. Picker screens are
 * not run; their results are handed back with receiveResult.
 */
package gmin.app.reservations.hr3.free;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.DateFormatter;
import app.reservations.ui.EmployeeRecord;
import app.reservations.ui.EmployeeTable;
import app.reservations.ui.ReservationDb;
import gmin.app.reservations.hr3.free.rpt.SelRsvItems4rptDlg;
import gmin.app.reservations.hr3.free.shape.EmployeeDayLinearLayout;
import gmin.app.reservations.hr3.free.tdl.ToDoTasksActivity;
import widgets.EmployeeNameButton;
import widgets.HourSlotButton;
import widgets.WeekDayButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main calendar screen's jobs (J01-J10, J43, J44), each driven from the started screen. */
@RunWith(RobolectricTestRunner.class)
public class CsAppMl21ActivityTest {
    private ActivityController<CsAppMl21Activity> controller;
    private CsAppMl21Activity act;
    private DatabaseHelper2 db;
    /**
     * Taken once, when the test instance is created, and used as the reference for the seeded days
     * and the arrow step.
     */
    private final Calendar today = Calendar.getInstance();

    private void start() {
        // visible() attaches the window, so views get sizes and window positions, which touch and
        // the header check rely on.
        controller = Robolectric.buildActivity(CsAppMl21Activity.class).setup().visible();
        act = controller.get();
        idle();
        // The helper is opened only after the activity has started and idled, so the database the
        // screen built is in place.
        db = new DatabaseHelper2(act);
    }

    private static void idle() {
        // One second of looper time also passes the long-press delay when touch holds a finger
        // down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static <T extends View> List<T> find(View root, Class<T> type, List<T> out) {
        // Depth first, each parent before its children, so results come in layout order and get(0)
        // means the first such view in the tree.
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), type, out);
        return out;
    }

    private <T extends View> List<T> find(int rootId, Class<T> type) {
        return find(act.findViewById(rootId), type, new ArrayList<T>());
    }

    /** Clicks an item of the popup shown last. */
    private void clickInPopup(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        idle();
    }

    private CacheAppointmentButton firstAppointment() {
        // The first appointment button in layout order; it throws if no appointment is drawn.
        return find(R.id.days_container, CacheAppointmentButton.class).get(0);
    }

    private ContentValues row(long id) {
        return ReservationDb.getValuesById(id, act, db);
    }

    private int intOf(ContentValues v, int column) {
        return v.getAsInteger(act.getString(column));
    }

    /** A finger on target at (x, y) inside it, delivered through the day container as the screen does; held = long press. */
    private void touch(View target, float x, float y, boolean held) {
        // Window positions of the target and of the day container, used to turn a point inside the
        // target into one inside the container.
        int[] t = new int[2], c = new int[2];
        View days = act.findViewById(R.id.days_container);
        target.getLocationInWindow(t);
        days.getLocationInWindow(c);
        // For example, a target at window x 300 in a container at window x 100 turns a touch at x
        // 5 into x 205 in container coordinates.
        x += t[0] - c[0];
        y += t[1] - c[1];
        // Both events are sent to the container, not the target, so the screen's own touch
        // handling decides which view was hit.
        days.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The hold lets looper time pass between down and up, long enough for a long press.
        if (held) idle();
        days.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void longPress(View target) {
        touch(target, target.getWidth() / 2f, target.getHeight() / 2f, true);
    }

    private EmployeeDayLinearLayout firstWorkingColumn() {
        // The first column that accepts edits, or null if none does.
        for (EmployeeDayLinearLayout c : find(R.id.days_container, EmployeeDayLinearLayout.class))
            if (c.isEditable()) return c;
        return null;
    }

    @Test
    public void j01_freshStartBuildsTheDatabaseAndDrawsTheSeededAppointments() {
        start();
        List<Long> shown = new ArrayList<>();
        for (CacheAppointmentButton b : find(R.id.days_container, CacheAppointmentButton.class)) shown.add(b.getAppointmentId());
        // the seed spreads appointments over today and the next two days; shown are the days of show_days (1 = Monday)
        String showDays = new ConfigDatabaseSetup(act).getConfigValue(act.getString(R.string.app_cfg_param_show_days));
        int checked = 0;
        Calendar day = (Calendar) today.clone();
        for (int i = 0; i < 3; i++, day.add(Calendar.DATE, 1)) {
            // Turns DAY_OF_WEEK (Sunday 1 to Saturday 7) into Monday-first numbers: Monday 2 gives
            // (2+5)%7+1 = 1, and Sunday 1 gives 6%7+1 = 7; days whose number is not in show_days
            // are skipped.
            if (!showDays.contains("" + ((day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1))) continue;
            // With -1 in place of an employee id, every row the query returns for that day must be
            // drawn.
            for (EmployeeRecord r : ReservationDb.getByDate(act, db, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), -1)) {
                assertTrue("not drawn: " + r.getId(), shown.contains(r.getId()));
                checked++;
            }
        }
        // At least one appointment must have been checked, so the loop cannot pass with nothing to
        // check.
        assertTrue(checked > 0);
        assertTrue(find(R.id.hours, HourSlotButton.class).size() > 8);
        // each employee's header button stands over its own column, all week along
        List<EmployeeNameButton> heads = find(R.id.days_header, EmployeeNameButton.class);
        List<EmployeeDayLinearLayout> columns = find(R.id.days_container, EmployeeDayLinearLayout.class);
        // One header per column, matched by position in layout order.
        assertEquals(columns.size(), heads.size());
        int[] h = new int[2], c = new int[2];
        for (int i = 0; i < columns.size(); i++) {
            heads.get(i).getLocationInWindow(h);
            columns.get(i).getLocationInWindow(c);
            int middle = h[0] + heads.get(i).getWidth() / 2;
            // The middle of each header must lie strictly inside its column's horizontal span.
            assertTrue("header " + i, c[0] < middle && middle < c[0] + columns.get(i).getWidth());
        }
    }

    @Test
    public void j02_arrowsDatePickerAndViewLengthMoveTheCalendar() {
        start();
        act.findViewById(R.id.date_arr_right).performClick();
        idle();
        Calendar week = (Calendar) today.clone();
        week.add(Calendar.DATE, 7);
        // The right arrow moves the selected date seven days on; only the day of the month is
        // compared.
        assertEquals(week.get(Calendar.DATE), DayViewBuilder.getSelectedDate().day);

        act.findViewById(R.id.date_buttonH).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(DatePickerAct.class.getName(), pick.intent.getComponent().getClassName());
        // The picker is told under "svi" which button asked.
        assertEquals(R.id.date_buttonH, pick.intent.getIntExtra("svi", 0));
        controller.pause().stop();
        // to_month 0 with to_year 2030 picks 7 January 2030; the result arrives while the screen
        // is stopped.
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("to_year", 2030).putExtra("to_month", 0).putExtra("to_day", 7));
        controller.restart().start().resume();
        idle();
        assertEquals(2030, DayViewBuilder.getSelectedDate().year);
        assertTrue(((TextView) act.findViewById(R.id.date_buttonH)).getText().toString().contains("2030"));

        act.findViewById(R.id.menu_btn).performClick();
        clickInPopup(R.id.app_opt_dayWeekSwitch);
        // The day/week switch stores "14" as the view length and draws 14 weekday buttons.
        assertEquals("14", new ConfigDatabaseSetup(act).getConfigValue(act.getString(R.string.app_cfg_param_view_days)));
        assertEquals(14, find(R.id.days_header, WeekDayButton.class).size());
    }

    @Test
    public void j03_pickingAnEmployeeShowsOnlyTheirColumns() {
        start();
        // Uses the second employee from the list, not the one shown at start.
        EmployeeRecord employee = EmployeeTable.listEmployees(0, act, db).get(1);
        String name = EmployeeTable.getDisplayName(employee.getId(), act, db);
        act.findViewById(R.id.cp_employee_name_btn).performClick();
        View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (Button b : find(list, Button.class, new ArrayList<Button>()))
            if (b.getText().toString().equals(name)) b.performClick();
        idle();
        // Only the start of the button text is compared, since the button may show more than the
        // name.
        assertTrue(((TextView) act.findViewById(R.id.cp_employee_name_btn)).getText().toString().startsWith(name));
        int columns = 0;
        for (EmployeeDayLinearLayout c : find(R.id.days_container, EmployeeDayLinearLayout.class))
            if (c.dayId != -2) {
                assertEquals(employee.getId(), c.dayId);
                columns++;
            }
        assertTrue(columns > 0);
    }

    @Test
    public void j04_deleteFromTheAppointmentPopupRemovesTheRow() {
        start();
        CacheAppointmentButton appointment = firstAppointment();
        longPress(appointment);
        // The long press opens the appointment popup; delete then asks for confirmation.
        clickInPopup(R.id.hour_item_menu_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        idle();
        // The row is gone from the table and no button with that id is left drawn.
        assertNull(row(appointment.getAppointmentId()));
        for (CacheAppointmentButton b : find(R.id.days_container, CacheAppointmentButton.class))
            assertFalse(b.getAppointmentId() == appointment.getAppointmentId());
    }

    @Test
    public void j05_cacheStripTakesAnAppointmentAndPutsItOnTheSelectedHour() {
        start();
        long id = firstAppointment().getAppointmentId();
        longPress(firstAppointment());
        clickInPopup(R.id.hour_item_menu_move2cache);
        // Moving an appointment to the cache stores the in-cache state and shows it in the cache
        // strip.
        assertEquals(act.getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE), intOf(row(id), R.string.tc_rsv_state));
        CacheAppointmentButton cached = find(R.id.cache_layout, CacheAppointmentButton.class).get(0);
        assertEquals(id, cached.getAppointmentId());

        // an hour picked in the hours column alone names no employee: the item stays in the cache
        find(R.id.hours, HourSlotButton.class).get(0).performClick();
        cached.performLongClick();
        clickInPopup(R.id.cache_item_menu_move2hr);
        // The state stays in-cache after the attempt.
        assertEquals(act.getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE), intOf(row(id), R.string.tc_rsv_state));

        EmployeeDayLinearLayout column = firstWorkingColumn();
        // A short touch near the top left of a working column selects that employee's column
        // without opening a menu; the hour slot click then picks the time.
        touch(column, 5, 2, false);
        HourSlotButton slot = find(R.id.hours, HourSlotButton.class).get(0);
        slot.performClick();
        cached.performLongClick();
        clickInPopup(R.id.cache_item_menu_move2hr);
        ContentValues moved = row(id);
        // The appointment leaves the cache with the OK state, the slot's hour and minute, and the
        // employee taken from the column's dayId.
        assertEquals(act.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK), intOf(moved, R.string.tc_rsv_state));
        assertEquals(slot.hour, intOf(moved, R.string.tc_rsv_hour));
        assertEquals(slot.minute, intOf(moved, R.string.tc_rsv_minute));
        assertEquals(column.dayId, (long) moved.getAsLong(act.getString(R.string.tc_rsv_emp_id)));
    }

    @Test
    public void appointmentsWhoseGroupIsGoneStillShowInTheDayTheCacheAndTheFooter() {
        Context ctx = RuntimeEnvironment.getApplication();
        new ConfigDatabaseSetup(ctx).createDatabaseIfMissing("en");
        ContentValues noGroup = new ContentValues();
        noGroup.put(ctx.getString(R.string.tc_rsv_grp_id), 9999);
        // The null where-clause gives every reservation row the group id 9999 before the screen
        // starts.
        new DatabaseHelper2(ctx).getWritableDatabase().update(ctx.getString(R.string.db_tbl_reservation), noGroup, null, null);
        start();
        firstAppointment().performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.listview_footerA).getVisibility());
        longPress(firstAppointment());
        clickInPopup(R.id.hour_item_menu_move2cache);
        // The cache was empty, so exactly one button there means the moved appointment was drawn.
        assertEquals(1, find(R.id.cache_layout, CacheAppointmentButton.class).size());
    }

    @Test
    public void j06_addFromAFreePlaceStartsTheEditorWithTheSlot() {
        start();
        EmployeeDayLinearLayout column = firstWorkingColumn();
        // A held touch on a free place opens the hour menu.
        touch(column, 5, 2, true);
        HourSlotButton slot = find(R.id.hours, HourSlotButton.class).get(0);
        clickInPopup(R.id.hour_menu_add);
        Intent add = shadowOf(act).getNextStartedActivity();
        assertEquals(AddAppointmentActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(column.slotCount, add.getIntExtra("day", -1));
        assertEquals(slot.hour, add.getIntExtra("hour", -1));
        assertEquals(slot.minute, add.getIntExtra("minute", -1));
        // The employee passed to the editor is the touched column's dayId.
        assertEquals(column.dayId, add.getLongExtra("eid", 0));
    }

    @Test
    public void j07_dayMenuMovesTheEmployeesDayToAnotherDate() {
        start();
        ContentValues appointment = row(firstAppointment().getAppointmentId());
        long eid = appointment.getAsLong(act.getString(R.string.tc_rsv_emp_id));
        int y = intOf(appointment, R.string.tc_rsv_year), m = intOf(appointment, R.string.tc_rsv_month), d = intOf(appointment, R.string.tc_rsv_day);
        EmployeeNameButton header = null;
        for (EmployeeNameButton b : find(R.id.days_header, EmployeeNameButton.class))
            if (b.getDay() == d && b.getText().toString().equals(EmployeeTable.getDisplayName(eid, act, db))) header = b;
        // The number of rows the employee has on that day before the move.
        int count = ReservationDb.getByDate(act, db, y, m, d, eid).size();
        assertTrue(count > 0);
        header.performLongClick();
        // Move all starts the date picker for a result and passes the employee id along.
        clickInPopup(R.id.move_all_btn);
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(DatePickerAct.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(eid, pick.intent.getLongExtra("eid", 0));
        // The result names the target date, 3 February 2031 (month 1), the source date under "fy",
        // "fm" and "fd", and the employee.
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putExtra("to_year", 2031).putExtra("to_month", 1).putExtra("to_day", 3)
                .putExtra("fy", y).putExtra("fm", m).putExtra("fd", d).putExtra("eid", eid));
        // Every row leaves the old day, and the same number arrive on the new one.
        assertEquals(0, ReservationDb.getByDate(act, db, y, m, d, eid).size());
        assertEquals(count, ReservationDb.getByDate(act, db, 2031, 1, 3, eid).size());
    }

    @Test
    public void j08_tapOnAnAppointmentShowsItsDetailsInTheFooter() {
        start();
        CacheAppointmentButton appointment = firstAppointment();
        appointment.performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.listview_footerA).getVisibility());
        // The footer shows the stored duration as DateFormatter formats it.
        assertEquals(DateFormatter.formatDurationText(act, intOf(row(appointment.getAppointmentId()), R.string.tc_rsv_duration)),
                ((TextView) act.findViewById(R.id.fotter_dur_tv)).getText().toString());
    }

    @Test
    public void j09_eachMenuItemStartsItsScreen() {
        start();
        int[] items = {R.id.app_opt_customers, R.id.app_opt_tasks, R.id.app_opt_employee, R.id.app_opt_grpmsg,
                R.id.app_opt_save2file, R.id.app_opt_settings};
        // Parallel arrays: menu item i must start screen i.
        Class<?>[] screens = {CustomersActivity.class, ToDoTasksActivity.class, EmployeesSchedule.class,
                MassMessageActivity2.class, SelRsvItems4rptDlg.class, AppConfigActivity.class};
        for (int i = 0; i < items.length; i++) {
            act.findViewById(R.id.menu_btn).performClick();
            clickInPopup(items[i]);
            assertEquals(screens[i].getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        }
        int[] searches = {R.id.searchbycustomer_btn, R.id.searchbyemployee_btn, R.id.searchbygroup_btn, R.id.searchbytext_btn};
        // Searching by employee and by group both open SearchGroupReservationActivity.
        Class<?>[] searchScreens = {SearchReservationActivity.class, SearchGroupReservationActivity.class,
                SearchGroupReservationActivity.class, SearchReservationActivity.class};
        for (int i = 0; i < searches.length; i++) {
            // The menu is opened again for each item.
            act.findViewById(R.id.menu_btn).performClick();
            clickInPopup(R.id.app_opt_search);
            clickInPopup(searches[i]);
            assertEquals(searchScreens[i].getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void j10_backClosesTheFooterThenLeaves() {
        start();
        firstAppointment().performClick();
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        // The first back press only closes the footer and leaves the screen open.
        assertEquals(View.GONE, act.findViewById(R.id.listview_footerA).getVisibility());
        assertFalse(act.isFinishing());
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With no footer open, the second back press finishes the screen.
        assertTrue(act.isFinishing());
    }

    @Test
    public void j43_everyThemeSetsEveryAttributeAndTheCalendarDrawsInADarkOne() throws Exception {
        // Each theme is also checked in its "_DLG" variant.
        String[] themes = {"BLACK", "DARK_BLUE", "GRAPHITE", "DARK_PURPLE", "LIGHT_BLUE", "LIGHT_BLUE2", "LIGHT_BLUE3"};
        // the app's own attributes: R.attr without those the androidx libraries bring
        List<String> names = new ArrayList<>();
        for (Field f : R.attr.class.getFields()) names.add(f.getName());
        for (Field f : androidx.core.R.attr.class.getFields()) names.remove(f.getName());
        for (Field f : androidx.recyclerview.R.attr.class.getFields()) names.remove(f.getName());
        int[] ids = new int[names.size()];
        // The ids are read back by name from the app's R.attr, so each names entry lines up with
        // its index in ids.
        for (int i = 0; i < ids.length; i++) ids[i] = R.attr.class.getField(names.get(i)).getInt(null);
        for (String theme : themes)
            for (String variant : new String[]{"", "_DLG"}) {
                // The style is looked up by name, for example Local_CUSTOM_BLACK_DLG.
                int style = R.style.class.getField("Local_CUSTOM_" + theme + variant).getInt(null);
                TypedArray values = RuntimeEnvironment.getApplication().obtainStyledAttributes(style, ids);
                for (int i = 0; i < ids.length; i++)
                    assertTrue(theme + variant + " lacks " + names.get(i), values.hasValue(i));
                values.recycle();
            }
        // Writes 0 under "ati" in the "athp" preferences before starting, then requires the
        // calendar to draw appointment buttons.
        RuntimeEnvironment.getApplication().getSharedPreferences("athp", 0).edit().putInt("ati", 0).commit();
        start();
        assertFalse(find(R.id.days_container, CacheAppointmentButton.class).isEmpty());
    }

    @Test
    public void j44_withoutFreeAccessTheAdStandInShowsBesideTheCalendarAndBackStillLeaves() {
        // Stores 1 under the key held in that string resource, in the preferences file named after
        // the package, before the screen starts.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0)
                .edit().putLong(RuntimeEnvironment.getApplication().getString(R.string.FCMRC_CMTX_7013), 1L).commit();
        start();
        assertEquals(View.VISIBLE, act.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.ads_frame_ll).getVisibility());
        // the banner with no ad takes no room from the calendar: its hours show
        assertTrue(find(R.id.hours, HourSlotButton.class).get(0).getGlobalVisibleRect(new Rect()));
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With no footer open, a single back press finishes the screen.
        assertTrue(act.isFinishing());
    }
}
