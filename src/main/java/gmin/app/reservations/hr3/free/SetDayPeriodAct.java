/*
 * Lets the user view and change one weekday's working period for one employee. onCreate reads the
 * employee id, weekday and edit flag from the launching intent, builds the title, loads the
 * visible hour range and wires the from/to buttons to a time picker and the checkbox to the day's
 * enabled flag. onStart sizes the day bar and calls refreshPeriods. Each picker result or checkbox
 * change is written through DayStatusQuery.updateDayPeriod and followed by refreshPeriods.
 * refreshPeriods reloads the stored row, redraws the DayCellView and resets the button labels and
 * the checkbox, so the screen always shows what the database holds.
 */
package gmin.app.reservations.hr3.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.DateFormatter;
import app.reservations.ui.DayStatusQuery;
import app.reservations.ui.DisplayUtils;
import app.reservations.ui.EmployeeTable;
import app.reservations.ui.ThemeUtils;
import views.DayCellView;

/**
 * Define time periods for the working days of an employee
 */
public class SetDayPeriodAct extends Activity {

	Activity activity = this;
	// database helper
	private DatabaseHelper2 dbHelper = null;

	/**
	 * Set in onStart to 80% of the screen width; refreshPeriods hands it to the DayCellView, so
	 * onStart must compute it before the first refresh.
	 */
	int gridWidth = -1; // day bar pixel width
	/**
	 * The visible range fields are parsed in onCreate from "H:M" config strings; they bound the
	 * time picker and act as fallback values for picker results.
	 */
	int showFromHour;
	int showFromMinute;
	int showToHour;
	int showToMinute;
	/**
	 * Set in onStart to twice the dailyPeriods text size dimension, in pixels.
	 */
	int rowHeight = -1; // day bar pixel height
	int labelMarginBottom = -1; // day bar bottom margin
    /**
     * Built in onStart from gridWidth and rowHeight and reused by every refreshPeriods call.
     */
    LinearLayout.LayoutParams layoutParams = null;
	String dayName = "";

	/**
	 * The period fields hold the last times loaded by refreshPeriods or returned by the picker;
	 * they stay -1 until the first refresh.
	 */
	int fromHour = -1;
	int fromMinutes = -1;

	int toHour = -1;
	int toMinutes = -1;

	// time slot size in minutes
	int timeSlotSize = -1;

	// Calendar.DAY_OF_WEEK value of the edited day
	int dayOfWeek = -1;
	/**
	 * Comes from the "e" intent extra and is -1 when that extra is absent.
	 */
	long employeeId = -1;

	/**
	 * Comes from the "cis" extra, default true; when false the controls are disabled and the day
	 * bar is drawn as disabled.
	 */
	boolean canEdit = true;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results with an "svi" extra are handled; "svi" carries the id of the button that
		// opened the picker, so one request code can serve both buttons.
		if (resultCode == RESULT_OK) {
			if (data.hasExtra("svi")) {
				switch (requestCode) {
					case 12763: { // hour picker
						// Both hour and minute must come back; otherwise nothing is saved or
						// refreshed.
						if (data.getIntExtra("h", -1) != -1 && data.getIntExtra("m", -1) != -1) { // hour and min
							if (data.getIntExtra("svi", -1) == R.id.from_btn) {
								Calendar from = Calendar.getInstance();
								fromHour = data.getIntExtra("h", showFromHour);
								fromMinutes = data.getIntExtra("m", showFromMinute);
								from.set(Calendar.SECOND, 0);
								from.set(Calendar.HOUR_OF_DAY, fromHour);
								from.set(Calendar.MINUTE, fromMinutes);
								((Button) findViewById(R.id.from_btn)).setText(DateFormatter.formatTimeOfDay(getApplicationContext(), from));
							} else if (data.getIntExtra("svi", -1) == R.id.to_btn) {
								Calendar to = Calendar.getInstance();
								toHour = data.getIntExtra("h", showToHour);
								toMinutes = data.getIntExtra("m", showToMinute);
								to.set(Calendar.SECOND, 0);
								to.set(Calendar.HOUR_OF_DAY, toHour);
								to.set(Calendar.MINUTE, toMinutes);
								((Button) findViewById(R.id.to_btn)).setText(DateFormatter.formatTimeOfDay(getApplicationContext(), to));
							}
							// saves period to database
							ContentValues weekDay = new ContentValues();
							weekDay.put(activity.getString(R.string.tc_dp_calendar_day), dayOfWeek);
							weekDay.put(activity.getString(R.string.tc_dp_from_hour24), fromHour);
							weekDay.put(activity.getString(R.string.tc_dp_from_mins), fromMinutes);
							weekDay.put(activity.getString(R.string.tc_dp_to_hour24), toHour);
							weekDay.put(activity.getString(R.string.tc_dp_to_mins), toMinutes);

							// Saving first and then refreshing makes the labels and bar show the
							// stored row rather than the picker's values.
							DayStatusQuery.updateDayPeriod(employeeId, dayOfWeek, weekDay, activity, dbHelper);
							refreshPeriods();
						}
						break;
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_day_period);

		// A missing "d" extra cancels at once; the layout is already set, so the screen closes
		// without being filled in.
		if (!getIntent().hasExtra("d")) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		employeeId = getIntent().getLongExtra("e", -1L);
		dayOfWeek = getIntent().getIntExtra("d", -1);
		canEdit = getIntent().getBooleanExtra("cis", true);

		// An explicit weekday of -1 is also rejected; dbHelper then stays null, which onDestroy
		// allows for.
		if (dayOfWeek == -1) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			dbHelper = new DatabaseHelper2(getApplicationContext());

			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, 1);
			// Moving a calendar to the requested weekday lets "%tA" produce the locale's full
			// weekday name. The first letter is then upper-cased, so "monday" becomes "Monday".
			c.set(Calendar.DAY_OF_WEEK, dayOfWeek);
			dayName = String.format("%tA", c, c);
			dayName = dayName.substring(0, 1).toUpperCase() + dayName.substring(1);

			// read the employee record from the database
			ContentValues dayEntity = EmployeeTable.loadEmployee(employeeId, activity, dbHelper);
			// When the employee's label is empty the title ends with " : ", so surname and name
			// are used instead, giving for example "Monday : Smith Anna".
			String title = dayName + " : " + dayEntity.getAsString(activity.getString(R.string.tc_emp_label));
			if (title.endsWith(" : ")) {
				title = title + dayEntity.getAsString(activity.getString(R.string.tc_emp_surname)) + " " + dayEntity.getAsString(activity.getString(R.string.tc_emp_name));
			}
			((TextView) this.findViewById(R.id.hdr_lbl)).setText(title);

			// visible hour range from the app configuration
			ConfigDatabaseSetup cfg = new ConfigDatabaseSetup(activity);
			String showFrom = cfg.getConfigValue(activity.getString(R.string.app_cfg_param_show_from_hour));
			String showTo = cfg.getConfigValue(activity.getString(R.string.app_cfg_param_show_to_hour));
			// Each config value is split on ":", so "08:30" yields hour 8 and minute 30; a value
			// without a colon or with non-digits throws here.
			showFromHour = Integer.parseInt(showFrom.split(":")[0].trim());
			showFromMinute = Integer.parseInt(showFrom.split(":")[1].trim());
			showToHour = Integer.parseInt(showTo.split(":")[0].trim());
			showToMinute = Integer.parseInt(showTo.split(":")[1].trim());
			// The slot size starts at 15 and keeps that value whenever the config value is missing
			// or does not parse.
			timeSlotSize = 15;
			try {
				timeSlotSize = Integer.parseInt(cfg.getConfigValue(activity.getString(R.string.app_cfg_param_time_slot_size)));
			} catch (Exception ex) {
			}

			if (canEdit) {
				((Button) this.findViewById(R.id.from_btn)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The picker gets the current value, the visible hour range as bounds, an
						// "mg" of 5, an empty "tt", and this button's id as "svi", which it must
						// return.
						Intent intent = new Intent(getApplicationContext(), TimePickerDlgAct.class);
						intent.putExtra("h", fromHour);
						intent.putExtra("m", fromMinutes);
						intent.putExtra("mg", 5);
						intent.putExtra("dh", showFromHour);
						intent.putExtra("uh", showToHour);
						intent.putExtra("svi", R.id.from_btn);
						intent.putExtra("tt", "");
						startActivityForResult(intent, 12763);
					}
				});
				((Button) this.findViewById(R.id.to_btn)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), TimePickerDlgAct.class);
						intent.putExtra("h", toHour);
						intent.putExtra("m", toMinutes);
						intent.putExtra("mg", 5);
						intent.putExtra("dh", showFromHour);
						intent.putExtra("uh", showToHour);
						intent.putExtra("svi", R.id.to_btn);
						intent.putExtra("tt", "");
						startActivityForResult(intent, 12763);
					}
				});

				((CheckBox) this.findViewById(R.id.enabled_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Only the enabled flag (1 or 0) is written, so the stored times stay
						// untouched.
						ContentValues weekDay = new ContentValues();
						if (isChecked) {
							weekDay.put(activity.getString(R.string.tc_dp_day_enabled), 1);
						} else {
							weekDay.put(activity.getString(R.string.tc_dp_day_enabled), 0);
						}

						DayStatusQuery.updateDayPeriod(employeeId, dayOfWeek, weekDay, activity, dbHelper);
						refreshPeriods();
					}
				});
			} else { // canEdit == false: disable buttons
				((Button) this.findViewById(R.id.from_btn)).setEnabled(false);
				((Button) this.findViewById(R.id.to_btn)).setEnabled(false);
				((CheckBox) this.findViewById(R.id.enabled_cb)).setEnabled(false);
			}

			// finish activity
			((ImageButton) this.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every change has already been saved as it was made, so OK only reports
					// success and closes.
					setResult(RESULT_OK);
					finish();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// dbHelper is null when onCreate finished early because the weekday was missing.
		if (dbHelper != null) {
			dbHelper.close();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Re-reads the visible hours on every call, but only their hour parts are used for drawing.
	 */
	private void refreshPeriods() {

		ConfigDatabaseSetup cfg = new ConfigDatabaseSetup(activity);
		String showFrom = cfg.getConfigValue(activity.getString(R.string.app_cfg_param_show_from_hour));
		String showTo = cfg.getConfigValue(activity.getString(R.string.app_cfg_param_show_to_hour));
		int firstShownHour = Integer.parseInt(showFrom.split(":")[0].trim());
		int lastShownHour = Integer.parseInt(showTo.split(":")[0].trim());

		// retrieve data from database
		ContentValues weekdays = DayStatusQuery.getDayPeriod(employeeId, dayOfWeek, getApplicationContext(), dbHelper);
		fromHour = weekdays.getAsInteger(activity.getString(R.string.tc_dp_from_hour24));
		fromMinutes = weekdays.getAsInteger(activity.getString(R.string.tc_dp_from_mins));
		toHour = weekdays.getAsInteger(activity.getString(R.string.tc_dp_to_hour24));
		toMinutes = weekdays.getAsInteger(activity.getString(R.string.tc_dp_to_mins));
		boolean dayEnabled = weekdays.getAsInteger(activity.getString(R.string.tc_dp_day_enabled)) != 0;
		// A non-editable day is always drawn as disabled, while the checkbox below still shows the
		// stored flag.
		if (!canEdit) {
			dayEnabled = false;
		}

		// display working day current status
		DayCellView dayCellView = new DayCellView(
				getApplicationContext(),
				gridWidth,
				rowHeight,
				ThemeUtils.getThemeColor(activity, R.attr.textColor_dp1),
				ThemeUtils.getThemeColor(activity, R.attr.textColor_dp2),
				ThemeUtils.getThemeColor(activity, R.attr.textColor_dp3),
				ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor),
				weekdays.getAsInteger(activity.getString(R.string.tc_dp_from_hour24)),
				weekdays.getAsInteger(activity.getString(R.string.tc_dp_from_mins)),
				weekdays.getAsInteger(activity.getString(R.string.tc_dp_to_hour24)),
				weekdays.getAsInteger(activity.getString(R.string.tc_dp_to_mins)),
				firstShownHour,
				lastShownHour,
				dayEnabled);
		((LinearLayout) this.findViewById(R.id.day_bar_ll)).removeAllViews();
		((LinearLayout) this.findViewById(R.id.day_bar_ll)).addView(dayCellView, layoutParams);

		// One calendar serves both labels; its seconds are zeroed and only the hour and minute
		// change between the two formats.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.HOUR_OF_DAY, this.fromHour);
		c.set(Calendar.MINUTE, this.fromMinutes);
		((Button) this.findViewById(R.id.from_btn)).setText(DateFormatter.formatTimeOfDay(activity, c));
		c.set(Calendar.HOUR_OF_DAY, this.toHour);
		c.set(Calendar.MINUTE, this.toMinutes);
		((Button) this.findViewById(R.id.to_btn)).setText(DateFormatter.formatTimeOfDay(activity, c));

		// When editing is allowed, setChecked fires the checkbox listener if the state changes,
		// which writes the same flag back and refreshes once more; the stored value then matches,
		// so the chain stops there.
		if (weekdays.getAsInteger(activity.getString(R.string.tc_dp_day_enabled)) == 1) {
			((CheckBox) this.findViewById(R.id.enabled_cb)).setChecked(true);
		} else {
			((CheckBox) this.findViewById(R.id.enabled_cb)).setChecked(false);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// used for illustratives daily bars, compute scale
		int[] screenSize = DisplayUtils.getScreenSize(activity);
		// A screen 1080 px wide gives a bar 864 px wide.
		gridWidth = (int) (screenSize[0] * 0.8);
		rowHeight = getResources().getDimensionPixelSize(R.dimen.dailyPeriods_graphicsTextSize_sp) * 2;
		labelMarginBottom = getResources().getDimensionPixelSize(R.dimen.dailyPeriods_dayLbl_marginBottom);
		layoutParams = new LinearLayout.LayoutParams(gridWidth, rowHeight);
		// The bar gets a 10 px top margin and the configured bottom margin.
		layoutParams.setMargins(0, 10, 0, labelMarginBottom);

		// Runs on every start, so the bar is rebuilt each time the activity becomes visible.
		refreshPeriods();
	}

}
