/*
 * Shows a two-column time picker as a dialog-themed activity. The caller passes in, through intent
 * extras, the current hour and minute, the allowed hour and minute ranges, a minute step and an
 * index, and gets the chosen time back. onCreate reads the extras and wires the OK button, onStart
 * fills both scroll columns with one button per allowed value, and onResume later highlights and
 * scrolls to the preset hour and minute. A click stores the button's value in hour or minute and
 * rewrites the header through showSelectedTime, and OK returns the new time together with the
 * values first passed in.
 */
package gmin.app.reservations.hr3.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;

import app.reservations.ui.DateFormatter;
import app.reservations.ui.ThemeUtils;

public class TimePickerDlgAct extends Activity {

	/**
	 * Button that carries the integer it stands for: an hour or a minute, or -1 and 61 for the
	 * blank end buttons, which get no click listener.
	 */
	class TimeOptionButton extends Button{
		private int value;
		private int state;

		public TimeOptionButton(Context context, int v) {
			super(context);
			value = v;
			state = -1;
		}
		public int getValue(){
			return value;
		}
	}

	Activity activity = this;
	private int hour = -1;
	private int minute = -1;
	private int viewIndex = -1;
	private int minuteStep = 5;
	private int startHour = 0;
	private int endHour = 23;
	private int startMinute = 0;
	private int endMinute = 59;

	/**
	 * Rebuilds both columns from scratch, since removeAllViews runs first, so a second onStart
	 * does not duplicate buttons. Each column gets a blank button, one button per allowed value,
	 * then another blank button, all with the same margins and a width of 6 ems.
	 */
	private void buildPickers(String keys, String name) {
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int btnMargin = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin);
		params.setMargins(btnMargin, btnMargin, btnMargin, btnMargin);
		((LinearLayout) activity.findViewById(R.id.hr_ll)).removeAllViews();
		TimeOptionButton btn = new TimeOptionButton(activity, -1);
		ThemeUtils.setTextViewAppearance(activity, btn, R.style.dataForm_labelStyle);
		btn.setSingleLine();
		btn.setText("");
		btn.setBackgroundResource(R.drawable.timepicker_item_off_selector);
		btn.setEms(6);
		((LinearLayout) activity.findViewById(R.id.hr_ll)).addView(btn, params);
		String timeText = "";
		// Hours run from startHour to endHour inclusive. In 12-hour mode 0 shows as "12  am", 12 as
		// "12  pm" and 13 as "1  pm".
		for(int i = startHour; i <= endHour; i++) {
			btn = new TimeOptionButton(activity, i);
			ThemeUtils.setTextViewAppearance(activity, btn, R.style.dataForm_labelStyle);
			btn.setSingleLine();
			btn.setTextColor(offTextColor);
			btn.setBackgroundResource(R.drawable.timepicker_item_off_selector);
			btn.setEms(6);
			if(DateFormatter.is24HourFormat(activity)) {
				timeText = i + "";
			} else {
				if(i > 11){
					if(i == 12)	timeText = i + "  pm";
					else timeText = (i - 12) + "  pm";
				}
				else timeText = (i == 0 ? 12 : i) + "  am";
			}
			btn.setText(timeText);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resets every button in the hour column, blanks included, to the off look
					// before highlighting the clicked one, so at most one hour shows as selected.
					for(int j = 0; j < ((LinearLayout) activity.findViewById(R.id.hr_ll)).getChildCount(); j++) {
						if(((LinearLayout) activity.findViewById(R.id.hr_ll)).getChildAt(j) instanceof TimeOptionButton) {
							TimeOptionButton b = (TimeOptionButton) ((LinearLayout) activity.findViewById(R.id.hr_ll)).getChildAt(j);
							b.setBackgroundResource(R.drawable.timepicker_item_off_selector);
							b.setTypeface(null, Typeface.NORMAL);
							b.setTextColor(offTextColor);
						}
					}
					TimeOptionButton b = (TimeOptionButton) v;
					b.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.timepickerItemOnBackground));
					b.setTypeface(null, Typeface.NORMAL);
					b.setTextColor(onTextColor);
					// Mode 0 stores the value as the hour. The column then scrolls so the clicked
					// button's top sits one and a half button heights below the viewport top: for
					// example, top 400 and height 40 scroll to 340.
					showSelectedTime(b.getValue(), 0);
					((ScrollView) activity.findViewById(R.id.hr_sv)).scrollTo(0, b.getTop() - (int)((float)b.getHeight() * 1.5f));
				}
			});
			((LinearLayout) activity.findViewById(R.id.hr_ll)).addView(btn, params);
		}
		// Trailing blank button. Its value 61 is above every minute from 0 to 59 and every hour,
		// so the onResume scans never match it for in-range values.
		btn = new TimeOptionButton(activity, 61);
		ThemeUtils.setTextViewAppearance(activity, btn, R.style.dataForm_labelStyle);
		btn.setSingleLine();
		btn.setText("");
		btn.setBackgroundResource(R.drawable.timepicker_item_off_selector);
		btn.setEms(6);
		((LinearLayout) activity.findViewById(R.id.hr_ll)).addView(btn, params);

		((LinearLayout) activity.findViewById(R.id.mins_ll)).removeAllViews();
		btn = new TimeOptionButton(activity, -1);
		ThemeUtils.setTextViewAppearance(activity, btn, R.style.dataForm_labelStyle);
		btn.setSingleLine();
		btn.setText("");
		btn.setBackgroundResource(R.drawable.timepicker_item_off_selector);
		btn.setEms(6);
		((LinearLayout) activity.findViewById(R.id.mins_ll)).addView(btn, params);
		// Runs from startMinute in steps of minuteStep and stops at the last value not past
		// endMinute: with 0, 59 and step 5 that gives 0, 5, …, 55. A minuteStep of 0 keeps i at
		// startMinute, so the loop does not end.
		for(int i = startMinute; i <= endMinute; i += minuteStep) {
			btn = new TimeOptionButton(activity, i);
			ThemeUtils.setTextViewAppearance(activity, btn, R.style.dataForm_labelStyle);
			btn.setSingleLine();
			btn.setTextColor(offTextColor);
			btn.setBackgroundResource(R.drawable.timepicker_item_off_selector);
			btn.setEms(6);
			btn.setText(i + "");
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					for(int j = 0; j < ((LinearLayout) activity.findViewById(R.id.mins_ll)).getChildCount(); j++) {
						if(((LinearLayout) activity.findViewById(R.id.mins_ll)).getChildAt(j) instanceof TimeOptionButton) {
							TimeOptionButton b = (TimeOptionButton) ((LinearLayout) activity.findViewById(R.id.mins_ll)).getChildAt(j);
							b.setBackgroundResource(R.drawable.timepicker_item_off_selector);
							b.setTypeface(null, Typeface.NORMAL);
							b.setTextColor(offTextColor);
						}
					}
					TimeOptionButton b = (TimeOptionButton) v;
					b.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.timepickerItemOnBackground));
					b.setTypeface(null, Typeface.NORMAL);
					b.setTextColor(onTextColor);
					showSelectedTime(b.getValue(), 1);
					((ScrollView) activity.findViewById(R.id.mins_sv)).scrollTo(0, b.getTop() - (int)((float)b.getHeight() * 1.5f));
				}
			});
			((LinearLayout) activity.findViewById(R.id.mins_ll)).addView(btn, params);
		}
		btn = new TimeOptionButton(activity, 61);
		ThemeUtils.setTextViewAppearance(activity, btn, R.style.dataForm_labelStyle);
		btn.setSingleLine();
		btn.setText("");
		btn.setBackgroundResource(R.drawable.timepicker_item_off_selector);
		btn.setEms(6);
		((LinearLayout) activity.findViewById(R.id.mins_ll)).addView(btn, params);

	}

	/**
	 * These are static, so every instance shares them; onCreate reloads both from the current
	 * theme before any button is built.
	 */
	private static int offTextColor;
	private static int onTextColor;

	/**
	 * In 24-hour mode this returns formatClock's output as it is. Otherwise it replaces every "A"
	 * in that output with "AM" for morning times, or every "P" with "PM" for afternoon times.
	 */
	public static String formatTime(Context context, Calendar time) {
		if(DateFormatter.is24HourFormat(context)) {
			return DateFormatter.formatClock(context, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
		} else {
			if (time.get(Calendar.AM_PM) == Calendar.AM) {
				return DateFormatter.formatClock(context, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)).replace("A", "AM");
			} else {
				return DateFormatter.formatClock(context, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)).replace("P", "PM");
			}
		}
	}
	
	/**
	 * Mode 0 sets hour, mode 1 sets minute, and any other mode only redisplays. Calendar is
	 * lenient by default, so the -1 left before a choice is rolled over rather than rejected: hour
	 * -1 with minute -1 shows as 22:59.
	 */
	private void showSelectedTime(int val, int mode){
		if(mode == 0){
			hour = val;
		}
		if(mode == 1){
			minute = val;
		}
		Calendar c = Calendar.getInstance();
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		((TextView) activity.findViewById(R.id.hdr_time_tv)).setText(formatTime(activity, c));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme and its colors are resolved before the content view is inflated.
		// requestWindowFeature must come before setContentView, or Android throws.
		ThemeUtils.applyDialogTheme(activity);
		offTextColor = ThemeUtils.getThemeColor(activity, R.attr.timepickerItemOffTextColor);
		onTextColor = ThemeUtils.getThemeColor(activity, R.attr.timepickerItemOnTextColor);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.time_picker_dlg);
		// fromHour and fromMinute keep the values first passed in, so OK can return them beside
		// the new choice.
		if(getIntent().hasExtra("h"))fromHour = hour = getIntent().getIntExtra("h", -1);
		if(getIntent().hasExtra("m"))fromMinute = minute = getIntent().getIntExtra("m", -1);
		// When an extra is absent, the value falls back to the same default the field starts with:
		// a step of 5, hours 0 to 23 and minutes 0 to 59.
		minuteStep = getIntent().getIntExtra("mg", 5);
		startHour = getIntent().getIntExtra("dh", 0);
		endHour = getIntent().getIntExtra("uh", 23);
		startMinute = getIntent().getIntExtra("dm", 0);
		endMinute = getIntent().getIntExtra("um", 59);
		if(getIntent().hasExtra("svi"))viewIndex = getIntent().getIntExtra("svi", -1);
		// The header text and the OK listener are set only when h, m and svi were all given and
		// none of them is -1; otherwise OK has no listener.
		if ((hour != -1) && (minute != -1) && (viewIndex != -1)) {
			((TextView) activity.findViewById(R.id.hdr_text_tv)).setText(getIntent().hasExtra("tt") 
					? getIntent().getStringExtra("tt") : "");
			((ImageButton) activity.findViewById(R.id.dlg_ok_btn)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// hour and minute hold the last clicked values, or the preset ones if nothing
					// was clicked; svi is echoed back unchanged.
					Intent intent = new Intent();
					intent.putExtra("svi", viewIndex);
					intent.putExtra("h", hour);
					intent.putExtra("m", minute);
					intent.putExtra("fh", fromHour);
					intent.putExtra("fm", fromMinute);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});
		}
	}
	
	private int fromHour = -1;
	private int fromMinute = -1;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs 300 ms later on the main thread, by which time the buttons added in onStart are
		// expected to be laid out, so getTop and getHeight give real positions for the scroll
		// target.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				((LinearLayout) activity.findViewById(R.id.hr_ll)).invalidate();
				int ypos = -1;
				// Marks the first button whose value equals hour and scrolls the hour column to
				// it. If nothing matches, ypos stays -1 and the column does not scroll.
				for(int j = 0; j < ((LinearLayout) activity.findViewById(R.id.hr_ll)).getChildCount(); j++) {
					if(((LinearLayout) activity.findViewById(R.id.hr_ll)).getChildAt(j) instanceof TimeOptionButton) {
						TimeOptionButton b = (TimeOptionButton) ((LinearLayout) activity.findViewById(R.id.hr_ll)).getChildAt(j);
						if(b.getValue() == hour) {
							ypos = b.getTop() - (int)((float)b.getHeight() * 1.5f);
							b.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.timepickerItemOnBackground));
							b.setTypeface(null, Typeface.NORMAL);
							b.setTextColor(onTextColor);
							b.setPressed(false);
							break;
						}
					}
				}
				if(ypos != -1)
					((ScrollView) activity.findViewById(R.id.hr_sv)).smoothScrollTo(0, ypos);
			}
		}, 300);
		// Does the same for the minute column. A preset minute that is off the minuteStep grid,
		// such as 7 with step 5, matches no button and leaves the column unscrolled.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				((LinearLayout) activity.findViewById(R.id.hr_ll)).invalidate();
				int ypos = -1;
				for(int j = 0; j < ((LinearLayout) activity.findViewById(R.id.mins_ll)).getChildCount(); j++) {
					if(((LinearLayout) activity.findViewById(R.id.mins_ll)).getChildAt(j) instanceof TimeOptionButton) {
						TimeOptionButton b = (TimeOptionButton) ((LinearLayout) activity.findViewById(R.id.mins_ll)).getChildAt(j);
						if(b.getValue() == minute) {
							ypos = b.getTop() - (int)((float)b.getHeight() * 1.5f);
							b.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.timepickerItemOnBackground));
							b.setTypeface(null, Typeface.NORMAL);
							b.setTextColor(onTextColor);
							break;
						}
					}
				}
				if(ypos != -1)
					((ScrollView) activity.findViewById(R.id.mins_sv)).smoothScrollTo(0, ypos);
			}
		}, 300);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The header first shows the preset time. Both columns are rebuilt on every start, and the
		// delayed highlighting in onResume works on these buttons.
		showSelectedTime(hour, 0);
		buildPickers("Sat", "from_to_text");
	}
}
